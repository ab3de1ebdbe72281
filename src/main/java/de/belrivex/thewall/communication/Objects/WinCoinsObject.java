package de.belrivex.thewall.communication.Objects;

import com.galderio.catapultbase.communication.Objects.SecuredObject;

public class WinCoinsObject extends SecuredObject {

    public WinCoinsObject(String id, int coins, int level) {
        super(id);

        this.coins = coins;
        this.level = level;
    }

    public Integer coins;
    public Integer level;
    public Integer sid;

    /**
     * The leading "" forces string concatenation; without it the Integers would be added as
     * numbers. sid 7, coins 50 and level 3 give "7503"; without a sid, coins 50 and level 3 give
     * "503".
     */
    @Override
    protected String getContent() {
        return (sid != null ? sid : "")+""+coins+level;
    }
}
