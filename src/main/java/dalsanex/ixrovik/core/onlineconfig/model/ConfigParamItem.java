/*
 * Holds one configuration parameter as key and value strings, readable through getters only;
 * nothing here assigns them.
 */
package dalsanex.ixrovik.core.onlineconfig.model;

import java.io.Serializable;

public final class ConfigParamItem implements Serializable {

    private String key;
    private String value;


    public final String getKey() {
        return this.key;
    }

    public final String getValue() {
        return this.value;
    }

}
