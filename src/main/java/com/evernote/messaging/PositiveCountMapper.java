/*
 * Rx mapping function that turns an Integer count into a Boolean, true only when the count is
 * positive.
 */
package com.evernote.messaging;

import io.reactivex.functions.Function;

class PositiveCountMapper implements Function {
    PositiveCountMapper(MessageUtil.MessageCounter.CountQuery owner) {}

    @Override
    public Object apply(Object integer) throws Exception {
        return (Integer) integer > 0;
    }
}
