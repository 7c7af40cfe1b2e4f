package com.vallenia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.yinleme.pdfbj";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bjq_huawei";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from product flavor: bjq_huawei
  public static final Integer ABOUT = com.vallenia.R.drawable.about_logo;
  public static final Integer LAUNCH = com.vallenia.R.drawable.startpage;
  public static final Integer LOGO2 = com.vallenia.R.drawable.logo;
}
