/*
 * Checks the order BackgroundComparator gives Background layers. The larger dz sorts first, and
 * among equal dz the larger dx sorts first, as the expected order far (5, 0), farLeft (5, -3),
 * near (1, 0) shows.
 */
package com.galderio.catapultbase.component;

import static org.junit.Assert.assertEquals;

import com.galderio.catapultbase.pojo.Background;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class BackgroundComparatorTest {

    private static Background bg(int dz, float dx) {
        Background b = new Background();
        b.dz = dz;
        b.dx = dx;
        return b;
    }

    @Test
    public void farthestLayerIsDrawnFirstAndTiesFallBackToDx() {
        Background near = bg(1, 0), far = bg(5, 0), farLeft = bg(5, -3);
        // This is a mutable copy because List.of is immutable and Collections.sort sorts in place.
        List<Background> list = new ArrayList<>(List.of(near, farLeft, far));
        Collections.sort(list, new BackgroundComparator());
        assertEquals(List.of(far, farLeft, near), list);
    }
}
