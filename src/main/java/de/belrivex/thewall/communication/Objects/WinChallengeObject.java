/*
 * Secured request that carries a challenge id and a side; getContent joins them as text, so chid
 * "a1" with side 2 gives "a12".
 */
package de.belrivex.thewall.communication.Objects;

import com.galderio.catapultbase.communication.Objects.SecuredObject;

public class WinChallengeObject extends SecuredObject {

    public String chid;
    public int side;

    public WinChallengeObject(String id, String chid, int side) {
        super(id);
        this.chid = chid;
        this.side = side;
    }

    @Override
    protected String getContent() {
        return chid + Integer.toString(side);
    }

}
