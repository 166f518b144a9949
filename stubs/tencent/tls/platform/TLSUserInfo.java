// Stand-in for the Tencent TLS sign-in SDK (no registry serves it).
package tencent.tls.platform;

public class TLSUserInfo {
}
