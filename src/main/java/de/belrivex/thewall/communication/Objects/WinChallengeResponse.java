/*
 * Response payload that adds to the response-code base an id, a challenge id, a coin count, a
 * reward and a next-availability time.
 */
package de.belrivex.thewall.communication.Objects;

import com.galderio.catapultbase.communication.Objects.ResponseCodeObject;

public class WinChallengeResponse extends ResponseCodeObject {

    public String id;
    public String chid;
    public int coins;

    public int reward;

    public long nextAvail;

}
