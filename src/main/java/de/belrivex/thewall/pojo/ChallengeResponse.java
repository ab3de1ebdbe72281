/*
 * Reply object with chid, id, a long nextAvail and a Level, extending ResponseCodeObject.
 */
package de.belrivex.thewall.pojo;

import com.galderio.catapultbase.communication.Objects.ResponseCodeObject;
import com.galderio.catapultbase.pojo.Level;

public class ChallengeResponse extends ResponseCodeObject {
    public String chid;//Challenge ID
    public String id;

    public long nextAvail;

    public Level level;
}
