package com.garsadex.ssl.service.utils.logger;

/**
 * The service layer logs through the same logger as the rest of the client.
 */
public class Log extends com.garsadex.bugreport.logger.Log {
}
