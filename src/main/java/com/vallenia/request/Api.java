/*
 * Holds a base URL string, the same value as MyApi.BASE_URL.
 */
package com.vallenia.request;

public interface Api  {

    public static final String Base_Uri = "http://wxapp.example/api/";

}
