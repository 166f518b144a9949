/*
 * Plain holder for one tile read's server, buffer size and region parameters.
 */
package com.elviro.annetconsultation.ndpi;

/**
 * 一次切片读取请求：服务器地址、缓冲区大小，以及操作结果中的区域参数（前 6 个为读取区域）
 */
public class TileRequest {
	public String serverIp;
	public int serverPort;
	public int bufferSize;
	public float[] params = new float[15];
}
