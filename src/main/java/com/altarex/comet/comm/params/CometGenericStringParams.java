/*
 * Extends the generic request parameters with one extra string field, t, set at construction.
 */
package com.altarex.comet.comm.params;

import com.altarex.comet.CometGame;

public class CometGenericStringParams extends CometGenericParams {

    public String t;

    public CometGenericStringParams(CometGame game, String t) {
        super(game);
        this.t = t;
    }
}
