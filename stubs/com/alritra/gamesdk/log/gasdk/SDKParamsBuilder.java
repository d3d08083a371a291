// Stand-in for the maker's game SDK: the event parameters its analytics take.
package com.alritra.gamesdk.log.gasdk;

import com.barton.log.builder.ParamsBuilder;

public class SDKParamsBuilder extends ParamsBuilder {

    public static SDKParamsBuilder newInstance() {
        return new SDKParamsBuilder();
    }
}
