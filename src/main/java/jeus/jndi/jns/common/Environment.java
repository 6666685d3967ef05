/*
 * Holds the options that govern one JNDI bind as named boolean flags, built from defaults, from a
 * Hashtable of "jeus.jndi.*" properties, or from an int bit mask. toInt and fromInt convert
 * between the flags and the mask through the ENV_* constants, so the options can travel as one int
 * and be rebuilt on the other side. Each getter reports one flag.
 */
package jeus.jndi.jns.common;

import java.util.Hashtable;

public class Environment {
    /**
     * Each constant is a distinct single bit, so a mask can carry any mix of flags; bit 2 (value
     * 4) is never assigned here.
     */
    public final static int ENV_REPLICATE = 1 << 0;
    public final static int ENV_CACHE = 1 << 1;
    public final static int ENV_MULTIPLEOBJECT = 1 << 3;
    public final static int ENV_DIRECTBIND = 1 << 4;
    public final static int ENV_LOCAL = 1 << 5;
    public final static int ENV_FORCED = 1 << 6;
    public final static int ENV_CLUSTER = 1 << 7;
    //if a local binds a JNSContext, then the jndi repository holding the replicated context is 'local'.
    public final static int ENV_LOCAL_CONTEXT = 1 << 8;
    //if a object binds a JNSContext, then the object holding the context is replicated.
    public final static int ENV_REPLICATE_CONTEXT = 1 << 9;

    //embeddable container
    public final static int ENV_EMBEDDABLE_CONTEXT = 1 << 10;


    /**
     * The defaults give cache and replicateContext as true and all others false, which toInt
     * encodes as ENV_CACHE + ENV_REPLICATE_CONTEXT = 2 + 512 = 514.
     */
    private boolean replicate = false;
    private boolean cache = true;
    private boolean directbind;
    private boolean local;
    private boolean forced;
    private boolean cluster;
    private boolean localContext;
    private boolean replicateContext = true;
    private boolean embeddable = false;

    public static final Environment defaultEnv = new Environment();
    public static final int defaultEnvValue = defaultEnv.toInt();

    public Environment() {
    }

    /**
     * Decodes a mask bit by bit; the embeddable flag is not read here and keeps its default of
     * false, unlike in fromInt.
     */
    public Environment(int envValue) {
        replicate = (envValue & ENV_REPLICATE) > 0;
        cache = (envValue & ENV_CACHE) > 0;
        directbind = (envValue & ENV_DIRECTBIND) > 0;
        local = (envValue & ENV_LOCAL) > 0;
        forced = (envValue & ENV_FORCED) > 0;
        cluster = (envValue & ENV_CLUSTER) > 0;
        localContext = (envValue & ENV_LOCAL_CONTEXT) > 0;
        replicateContext = (envValue & ENV_REPLICATE_CONTEXT) > 0;
    }

    /**
     * A null map counts as empty. A property value that is not a String throws ClassCastException
     * at its cast.
     */
    public Environment(Hashtable env) {
        // Later reads go to a copy of the map, not to the caller's map.
        if (env == null) {
            env = new Hashtable();
        } else {
            env = new Hashtable(env);
        }
        String value = (String) env.get("jeus.jndi.jns.replicatebindings");
        if ("true".equals(value)) {
            replicate = true;
        }
        value = (String) env.get("jeus.jndi.jns.cachebindings");
        if ("false".equals(value)) {
            cache = false;
        }
        // Local binding is handled after the replicate and cache keys so that it overrides them.
        // For example, replicatebindings=true with localbindings=true still gives replicate false.
        // When the two context keys are absent, local binding also sets localContext and clears
        // replicateContext.
        value = (String) env.get("jeus.jndi.jns.localbindings");
        if ("true".equals(value)) {
            local = true;
            replicate = false;
            cache = false;
            value = (String) env.get("jeus.jndi.jns.localcontextbindings");
            if (value == null) {
                localContext = true;
            }
            value = (String) env.get("jeus.jndi.replicate.context");
            if (value == null) {
                replicateContext = false;
            }
        }
        // An explicit "true" here wins over the defaults from local binding and always clears
        // replicateContext.
        value = (String) env.get("jeus.jndi.jns.localcontextbindings");
        if ("true".equals(value)) {
            localContext = true;
            replicateContext = false;
        }
        // Only the exact string "false" clears replicateContext; "true" leaves the current value,
        // so it cannot undo a clear made above.
        value = (String) env.get("jeus.jndi.replicate.context");
        if ("false".equals(value)) {
            replicateContext = false;
        }
        value = (String) env.get("jeus.jndi.jns.forcedbindings");
        if ("true".equals(value)) {
            forced = true;
        }
        value = (String) env.get("jeus.jndi.jns.clusterbindings");
        if ("true".equals(value)) {
            cluster = true;
        }
        // Only this key is compared without regard to case, so "TRUE" enables it while the other
        // keys need exactly "true" or "false".
        value = (String) env.get("jeus.jndi.jns.isstandalonecontianer");
        if ("true".equalsIgnoreCase(value)) {
            embeddable = true;
            localContext = true;
            forced = true;
        }
    }

    /**
     * Sums the bits of the set flags. Because each bit appears at most once, the sum equals a
     * bitwise OR, for example 514 for the defaults. The embeddable flag adds no bit.
     */
    public int toInt() {
        int envValue = 0;
        if (replicate) {
            envValue += ENV_REPLICATE;
        }
        if (cache) {
            envValue += ENV_CACHE;
        }
        if (directbind) {
            envValue += ENV_DIRECTBIND;
        }
        if (local) {
            envValue += ENV_LOCAL;
        }
        if (forced) {
            envValue += ENV_FORCED;
        }
        if (cluster) {
            envValue += ENV_CLUSTER;
        }
        if (localContext) {
            envValue += ENV_LOCAL_CONTEXT;
        }
        if (replicateContext) {
            envValue += ENV_REPLICATE_CONTEXT;
        }
        return envValue;
    }

    /**
     * Overwrites every flag, embeddable included, from the mask, so any earlier state is lost.
     */
    public void fromInt(int envValue) {
        replicate = (envValue & ENV_REPLICATE) > 0;
        cache = (envValue & ENV_CACHE) > 0;
        directbind = (envValue & ENV_DIRECTBIND) > 0;
        local = (envValue & ENV_LOCAL) > 0;
        forced = (envValue & ENV_FORCED) > 0;
        cluster = (envValue & ENV_CLUSTER) > 0;
        localContext = (envValue & ENV_LOCAL_CONTEXT) > 0;
        replicateContext = (envValue & ENV_REPLICATE_CONTEXT) > 0;
        embeddable = (envValue & ENV_EMBEDDABLE_CONTEXT) > 0;
    }

    public boolean getReplicate() {
        return replicate;
    }

    public void setReplicate(boolean replicate) {
        this.replicate = replicate;
    }

    public boolean getCache() {
        return cache;
    }

    public boolean getDirectBind() {
        return directbind;
    }

    public void setDirectBind(boolean directbind) {
        this.directbind = directbind;
    }

    public boolean getLocal() {
        return local;
    }

    public boolean getForced() {
        return forced;
    }

    public void setForcedBind(boolean forced) {
        this.forced = forced;
    }

    public boolean getCluster() {
        return cluster;
    }

    public boolean getEmbeddable() {
        return embeddable;
    }

    /**
     * An uppercase code marks a set flag and a lowercase one a cleared flag, so the defaults print
     * as "/rCdlfclcRCem/".
     */
    public String toString() {
        return "/" + (replicate ? "R" : "r") + (cache ? "C" : "c") + (directbind ? "D" : "d") + (local ? "L" : "l") +
                (forced ? "F" : "f") + (cluster ? "CL" : "cl") + (localContext ? "LC" : "lc") + (replicateContext ? "RC" : "rc") + (embeddable ? "EM" : "em") + "/";
    }

    public boolean getLocalContextBinding() {
        return localContext;
    }

    public boolean getReplicateContext() {
        return replicateContext;
    }
}
