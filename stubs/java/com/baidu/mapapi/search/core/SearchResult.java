// Stand-in for the Baidu search SDK's SearchResult (com.baidu.mapapi.search.core): a search's
// outcome.
package com.baidu.mapapi.search.core;

public class SearchResult {
    /**
     * Three codes only; the SDK's ERRORNO lists many more, such as network and key errors.
     */
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
