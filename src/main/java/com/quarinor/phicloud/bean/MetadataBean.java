package com.quarinor.phicloud.bean;

/**
 * The "responseMetadata" object of a response envelope. No caller reads a field of it; it is
 * handed on to ResponseCallback as it arrived.
 */
public class MetadataBean {
}
