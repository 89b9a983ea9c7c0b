/* Stand-in for the Ad4Screen push SDK: marks its public API. */
package com.ad4screen.sdk.common.annotations;

public @interface API {
}
