/*
 * Wraps one libGDX Json instance for server traffic: subclasses send requests through postRequest,
 * and responses are decoded through fromJson. When a decoded object is a Level, fromJson hands it
 * to performReplacements. That method rewrites texture names by episode number and expands short
 * texture codes. It also swaps deco and obstacle entries for specialised subclasses chosen by
 * texture prefix. Element types registered with setElementType and the output type set by
 * toJsonString persist on the shared Json and affect every later call.
 */
package com.galderio.catapultbase.net;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.galderio.catapultbase.pojo.Bridge;
import com.galderio.catapultbase.pojo.Chips;
import com.galderio.catapultbase.pojo.Flag;
import com.galderio.catapultbase.pojo.Flame;
import com.galderio.catapultbase.pojo.Floor;
import com.galderio.catapultbase.pojo.House;
import com.galderio.catapultbase.pojo.Ladder;
import com.galderio.catapultbase.pojo.Level;
import com.galderio.catapultbase.pojo.Pulley;
import com.galderio.catapultbase.pojo.Spider;
import com.galderio.catapultbase.pojo.Trunk;


public abstract class ServerComm {

    /**
     * Shared serializer whose settings accumulate across calls, so element types must be
     * registered before the first fromJson that depends on them.
     */
    protected Json json;
    /**
     * Held statically for getInstance; nothing in this class assigns it, so it stays null until
     * another class or a subclass does.
     */
    protected static ServerComm instance;

    public ServerComm() {
        json = new Json();
    }

    /**
     * Tells the serializer which class to build for the elements of a collection field, since
     * generic lists carry no element type at runtime.
     */
    public void setElementType(Class type, String fieldName, Class elementType) {
        json.setElementType(type, fieldName, elementType);
    }

    /**
     * Implementations send jsonData to url and report through requestListener, with clazz giving
     * the expected response type.
     */
    public abstract <T> void postRequest(String url, Object jsonData,
                                         ServerResponse<T> requestListener, Class<T> clazz);

    /**
     * Post-processing applies only to Level results; any other class is returned exactly as the
     * parser built it.
     */
    public <T> T fromJson(Class<T> responseClass, String jsonString) {
        T response = json.fromJson(responseClass, jsonString);

        if (response instanceof Level) {
            performReplacements((Level) response);
        }

        return response;
    }

    /**
     * Switches the shared serializer to strict JSON output before writing; the setting stays on
     * for later calls, including the two-argument overload, which never sets it itself.
     */
    public String toJsonString(Object object) {
        json.setOutputType(JsonWriter.OutputType.json);
        return json.toJson(object);
    }

    public String toJsonString(Object object, Class knownType) {
        return json.toJson(object, knownType);
    }

    /**
     * Mutates the level in place. Requires level.floor to have at least one entry and every
     * background and deco entry to have a non-null tex, because get(0), contains and startsWith
     * are called on them unguarded; obstacles with a null tex are skipped.
     */
    public void performReplacements(Level level) {
        // The top of the first floor (y + height) is the reference height for moving deco into
        // layer 1 below.
        Floor firstFloor = level.floor.get(0);

        // Episodes above 100 get the _us_ and _usa_ variants and episodes below 100 get _me_ and
        // _mexico_; episode exactly 100 is left unchanged. Example: with episode 120, a name
        // containing _mexico_ has that part replaced by _usa_.
        for (int i = 0; i < level.backgrounds.size(); i++) {
            if (level.backgrounds.get(i).tex.contains("_me_")
                    && level.episode > 100) {
                level.backgrounds.get(i).tex = level.backgrounds.get(i).tex
                        .replace("_me_", "_us_");
            } else if (level.backgrounds.get(i).tex.contains("_us_")
                    && level.episode < 100) {
                level.backgrounds.get(i).tex = level.backgrounds.get(i).tex
                        .replace("_us_", "_me_");
            }
            if (level.backgrounds.get(i).tex.contains("_mexico_") && level.episode > 100) {
                level.backgrounds.get(i).tex = level.backgrounds.get(i).tex
                        .replace("_mexico_", "_usa_");
            } else if (level.backgrounds.get(i).tex.contains("_usa_") && level.episode < 100) {
                level.backgrounds.get(i).tex = level.backgrounds.get(i).tex
                        .replace("_usa_", "_mexico_");
            }
        }
        for (int i = 0; i < level.deco.size(); i++) {
            // Expansion runs first so that short codes such as c1 are matched below by their full
            // names.
            level.deco.get(i).tex = expandShortName(level.deco.get(i).tex);
            // Flag and flagtop entries become Flag objects, with the boolean telling the two
            // apart.
            if ("flag".equals(level.deco.get(i).tex)) {
                level.deco.set(i, new Flag(level.deco.get(i), false));
            } else if ("flagtop".equals(level.deco.get(i).tex)) {
                level.deco.set(i, new Flag(level.deco.get(i), true));
            }
            // Deco above the first floor's top with z still 0 is moved to z 1, and any other z is
            // kept. Example: floor y 100 and height 50, deco at y 160 gets z 1, while deco at y
            // 150 stays at 0.
            if (level.deco.get(i).y > (firstFloor.y + firstFloor.height)
                    && level.deco.get(i).z == 0) {
                level.deco.get(i).z = 1;
            }

            // Same episode rule as the backgrounds, applied to the first two characters: with
            // episode 50, us_cloud becomes me_cloud.
            if (level.deco.get(i).tex.startsWith("me") && level.episode > 100) {
                level.deco.get(i).tex = "us"
                        + level.deco.get(i).tex.substring(2);
            } else if (level.deco.get(i).tex.startsWith("us")
                    && level.episode < 100) {
                level.deco.get(i).tex = "me"
                        + level.deco.get(i).tex.substring(2);
            }
        }
        // The first matching prefix wins. The me_food_corn, me_food_margarita and me_food_taco
        // cases are tested before the general me_food case. Below episode 100 they are renamed and
        // resized; at 100 or above they fall through and become Chips with their original name and
        // size.
        for (int i = 0; i < level.obstacles.size(); i++) {
            if (level.obstacles.get(i).tex != null) {
                level.obstacles.get(i).tex = expandShortName(level.obstacles.get(i).tex);
                if (level.obstacles.get(i).tex.startsWith("me_food_corn")
                        && level.episode < 100) {
                    level.obstacles.get(i).tex = "us_food_chips";
                    // Set before wrapping, so the entry handed to Chips already carries the
                    // replacement name and size.
                    level.obstacles.get(i).width = 53;
                    level.obstacles.get(i).height = 55;
                    level.obstacles.set(i, new Chips(level.obstacles.get(i)));
                } else if (level.obstacles.get(i).tex.startsWith("me_food_margarita")
                        && level.episode < 100) {
                    level.obstacles.get(i).tex = "us_food_soda";
                    level.obstacles.get(i).width = 48;
                    level.obstacles.get(i).height = 82;
                    level.obstacles.set(i, new Chips(level.obstacles.get(i)));
                } else if (level.obstacles.get(i).tex.startsWith("me_food_taco") && level.episode < 100) {
                    level.obstacles.get(i).tex = "us_food_hamburger";
                    level.obstacles.get(i).width = 65;
                    level.obstacles.get(i).height = 46;
                    level.obstacles.set(i, new Chips(level.obstacles.get(i)));
                } else if (level.obstacles.get(i).tex.startsWith("bridge")) {
                    level.obstacles.set(i, new Bridge(level.obstacles.get(i)));
                } else if (level.obstacles.get(i).tex.startsWith("flame")) {
                    level.obstacles.set(i, new Flame(level.obstacles.get(i)));
                } else if (level.obstacles.get(i).tex.startsWith("rope_lad")
                        || level.obstacles.get(i).tex.startsWith("wooden_lad")) {
                    // Any ladder marks the level with hasLadders; this method never clears the
                    // flag.
                    level.obstacles.set(i, new Ladder(level.obstacles.get(i)));
                    level.hasLadders = true;
                } else if (level.obstacles.get(i).tex.startsWith("spider")) {
                    level.obstacles.set(i, new Spider(level.obstacles.get(i)));
                } else if (level.obstacles.get(i).tex.startsWith("chips")
                        || level.obstacles.get(i).tex.startsWith("info_bur")
                        || level.obstacles.get(i).tex.startsWith("info_ham")
                        || level.obstacles.get(i).tex.startsWith("me_food")
                        || level.obstacles.get(i).tex.startsWith("us_food")) {
                    level.obstacles.set(i, new Chips(level.obstacles.get(i)));
                } else if (level.obstacles.get(i).tex.startsWith("tree-trunk")) {
                    level.obstacles.set(i, new Trunk(level.obstacles.get(i)));
                } else if (level.obstacles.get(i).tex.startsWith("st_pulley_01")) {
                    level.obstacles.set(i, new Pulley(level.obstacles.get(i)));
                } else if (level.obstacles.get(i).tex.startsWith("guardhouse")) {
                    level.obstacles.set(i, new House(level.obstacles.get(i)));
                } else if (level.obstacles.get(i).tex.startsWith("ob_cactus_1")) {
                    level.obstacles.get(i).shadowTex = "ob_cactus_shadow_1"; 
                } else if (level.obstacles.get(i).tex.startsWith("ob_cactus_2")) {
                    level.obstacles.get(i).shadowTex = "ob_cactus_shadow_2"; 
                } else if (level.obstacles.get(i).tex.startsWith("ob_skull")) {
                    level.obstacles.get(i).shadowTex = "ob_skull_shadow"; 
                } else if (level.obstacles.get(i).tex.equals("dog") ||
                		   level.obstacles.get(i).tex.equals("police")) {
                	level.obstacles.get(i).remainLife = 10000;
                }
            }
        }
    }

    /**
     * Maps exact short codes to full texture names, such as c1 to cactus-02 and s to Skeleton. Any
     * other string, including C1, is returned unchanged, and null stays null.
     */
    private String expandShortName(String tex) {
        if (tex == null) {
            return null;
        }

        if (tex.equals("c1")) {
            return "cactus-02";
        } else if (tex.equals("c2")) {
            return "cactus-04";
        } else if (tex.equals("c3")) {
            return "cactus-03";
        } else if (tex.equals("c4")) {
            return "cactus-01";
        } else if (tex.equals("c5")) {
            return "cactus-06-01";
        } else if (tex.equals("c6")) {
            return "cactus-07";
        } else if (tex.equals("s")) {
            return "Skeleton";
        } else if (tex.equals("g1")) {
            return "Grass1";
        } else if (tex.equals("g2")) {
            return "cactus-05";
        } else if (tex.equals("sign")) {
            return "Sign_1";
        } else if (tex.equals("s1")) {
            return "sn-bone-buried";
        } else if (tex.equals("s2")) {
            return "sn-buffalo-skull-buried";
        } else if (tex.equals("s3")) {
            return "sn-skull-buried";
        }

        return tex;
    }

    /**
     * Returns the static field as it stands, which may be null.
     */
    public static ServerComm getInstance() {
        return instance;
    }
}
