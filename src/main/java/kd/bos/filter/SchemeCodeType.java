package kd.bos.filter;

/**
 * 方案内容的编码：列表方案为过滤行的 Base64 序列化，报表方案为 JSON。
 */
public enum SchemeCodeType {
	/**
	 * Decoded back into filter rows before sending to the client.
	 */
	BASE64,
	/**
	 * Sent to the client unchanged.
	 */
	JSON
}
