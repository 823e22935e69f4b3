/*
 * Turns any pay-stack result into a PayError the game understands, keeping the raw code and
 * message as its ErrorResult detail.
 */
package com.bytedance.pipo.game;

import com.bytedance.pipo.game.api.ErrorResult;
import com.bytedance.pipo.game.api.PayError;

/**
 * Maps the pay stack's codes (Google's, the pay server's and its own 2xx-4xx) to the game's pay
 * error: 0 stays success, a code already in the game's range (-390000 and below) is kept, any
 * other failure becomes -390001. The original code and message stay as the detail.
 */
public class ErrorMapper {
    public static final int PAY_FAILED = -390001;

    public static PayError map(int code, String message) {
        ErrorResult detail = new ErrorResult(code, message);
        if (code == 0) {
            return new PayError(0, "success", detail, null);
        }
        // For example, -390005 is kept, while -1 or 402 become PAY_FAILED.
        return new PayError(code <= -390000 ? code : PAY_FAILED, message, detail, null);
    }

    public static PayError map(PayError error) {
        // An error already in the game's range comes back as the same object, so mapping twice
        // never wraps it again; code 7 instead becomes -390001 with 7 as the detail.
        return error.getCode() <= -390000 ? error : map(error.getCode(), error.getMessage());
    }
}
