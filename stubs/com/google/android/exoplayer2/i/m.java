// Stand-in for ExoPlayer's DefaultDataSourceFactory.
package com.google.android.exoplayer2.i;

import android.content.Context;

public class m implements f.a_2 {

    public m(Context context, k bandwidthMeter, q.a_2 baseFactory) {
    }
}
