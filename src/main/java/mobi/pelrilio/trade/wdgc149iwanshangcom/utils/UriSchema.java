package mobi.pelrilio.trade.wdgc149iwanshangcom.utils;

/**
 * Web URI Schema 枚举
 * 
 */
public enum UriSchema {

    /**
     * WEB TEL
     */
    TEL("tel:"),
    /**
     * WEB SMS
     */
    SMS("sms:"),
    /**
     * WEB EMAIL
     */
    EMAIL("mailto:"),
    /**
     * WEB FILE
     */
    FILE("file://"),
    /**
     * WEB REMOTE
     */
    REMOTE("remote://"),
    /**
     * WEB HTTP
     */
    HTTP("http://"),
    /**
     * 地理位置
     */
    GEO("geo:"),
    /**
     * 地理位置
     */
    LOC("loc:");

    /**
     * uri scheme 字符串
     */
    private String mValue;

    /**
     * 构造函数
     * 
     * @param value
     */
    private UriSchema(String value) {
        this.mValue = value;
    }

    /**
     * 获取 uri scheme 字符串
     * 
     * @return uri scheme 字符串
     */
    public String getmValue() {
        return this.mValue;
    }

}
