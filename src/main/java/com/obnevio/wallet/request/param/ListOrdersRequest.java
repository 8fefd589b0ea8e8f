package com.obnevio.wallet.request.param;

/**
 * Asks for one page of the order history.
 */
public class ListOrdersRequest extends RequestParams {
    public CommonParams commonParams = new CommonParams();

    public static class CommonParams {
        public int pageNumber;
        public int pageSize;
    }
}
