package com.zenlavex.irhost.ap;

import com.zenlavex.smartcontrol.R;

/**
 * Drawable states of a network's signal icon: secured networks show the state_encrypted look.
 */
public class AccessPoint {

    public static final int[] STATE_SECURED = {R.attr.state_encrypted};

    public static final int[] STATE_NONE = {};
}
