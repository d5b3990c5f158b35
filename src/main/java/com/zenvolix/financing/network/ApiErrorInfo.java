/*
 * Splits a nine-character error code into numeric fields and keeps the message. Only the message
 * can be read from outside.
 */
package com.zenvolix.financing.network;

/**
 * 定义Api错误码格式（9位）
 * 第一位：错误类别
 * 第二位：二级错误分类
 * 第三位：错误等级
 * 第四、五位：模块
 * 第六至九位：内部错误码
 */
public class ApiErrorInfo {

    private int category = 1;
    private int subcategory = 0;
    private int module = 0;
    private int severity = 0;
    private int errorCode = 0;
    private String message = "";

    public ApiErrorInfo(String errorCode, String errorMessage) {
        // Null or any other length keeps the defaults: category 1 and zero for the rest. Example:
        // "123045678" gives category 1, subcategory 2, severity 3, module 4 and errorCode 5678.
        if (null != errorCode && errorCode.length() == 9) {
            // Each part is parsed on its own, so a non-digit spoils only the field it falls in,
            // and that field keeps its default.
            try {
                this.category = Integer.valueOf(errorCode.substring(0, 1));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                this.subcategory = Integer.valueOf(errorCode.substring(1, 2));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                this.severity = Integer.valueOf(errorCode.substring(2, 3));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                this.module = Integer.valueOf(errorCode.substring(3, 5));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                this.errorCode = Integer.valueOf(errorCode.substring(5, 9));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // A null message leaves it as the empty string.
        if (null != errorMessage) {
            this.message = errorMessage;
        }
    }

    public String getMessage() {
        return message;
    }
}
