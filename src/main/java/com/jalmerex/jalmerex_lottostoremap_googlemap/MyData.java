package com.jalmerex.jalmerex_lottostoremap_googlemap;

public class MyData {
    // 공유 설정(SharedPreferences) 파일 이름
    public static final String ProjectName = "jalmerex_lottostoremap_googlemap";
    // 로그 태그
    public static final String TAG = "LottoStoreMap";
}
