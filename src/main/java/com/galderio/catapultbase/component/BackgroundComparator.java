/*
 * Comparator that orders Background values field by field, moving on to the next field only on a
 * tie.
 */
package com.galderio.catapultbase.component;

import com.galderio.catapultbase.pojo.Background;

import java.util.Comparator;

public class BackgroundComparator implements Comparator<Background> {

    /**
     * Orders backgrounds by descending dz, then dx, then dy.
     */
    @Override
    public int compare(Background one, Background two) {
        // Example: dz 3 against dz 1 returns -1, so dz 3 sorts first; when all three fields are
        // equal the result is 0.
        if (one.dz < two.dz) {
            return 1;
        } else if (one.dz > two.dz) {
            return -1;
        } else if (one.dx < two.dx) {
            return 1;
        } else if (one.dx > two.dx) {
            return -1;
        } else if (one.dy < two.dy) {
            return 1;
        } else if (one.dy > two.dy) {
            return -1;
        }
        return 0;
    }

}
