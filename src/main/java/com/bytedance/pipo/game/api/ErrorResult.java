/*
 * Plain error holder whose fields are protected so that PayError can fill detail and category.
 * This class's own constructor leaves both null.
 */
package com.bytedance.pipo.game.api;

/**
 * An error as the game sees it. detail is the error of the layer below that it was mapped from.
 */
public class ErrorResult {
    protected int code;
    protected String message;
    /**
     * Links to the lower-layer error. getDetail returns null when nothing was attached.
     */
    protected ErrorResult detail;
    protected String category;

    public ErrorResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ErrorResult getDetail() {
        return detail;
    }

    public String getCategory() {
        return category;
    }
}
