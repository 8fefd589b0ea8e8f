/*
 * Result is a Runnable that carries an int code and a payload; Integer.MIN_VALUE marks "no code",
 * so hasCode is false when that value is passed in, and hasPayload is false for a null payload.
 */
package com.evernote.util;

public interface TaskResults {

    abstract class Result<T> implements Runnable {
        private int code = Integer.MIN_VALUE;
        private T payload;

        public Result(int code, T payload) {
            this.code = code;
            this.payload = payload;
        }

        public T getPayload() {
            return payload;
        }


        public int getCode() {
            return code;
        }


        public boolean hasPayload() {
            return payload != null;
        }


        public boolean hasCode() {
            return code != Integer.MIN_VALUE;
        }

    }

}
