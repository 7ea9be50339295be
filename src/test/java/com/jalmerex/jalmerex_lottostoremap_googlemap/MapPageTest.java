package com.jalmerex.jalmerex_lottostoremap_googlemap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MapPageTest extends AppTest {
    @Test
    public void storesInView() {
        stores();
        launch();
        assertEquals(2, map.getMarkers().size());
        assertEquals("현재 영역의 로또 판매점 수: 2개 (표시제한: 100개)\n총 로또 판매점 수: 3개  (" + date(1700000000L) + ")",
                text(R.id.textViewBoundaryLottoStoreCount));
    }
}
