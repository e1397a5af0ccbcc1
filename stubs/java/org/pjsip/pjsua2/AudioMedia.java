// Plain stand-in for pjsip's native pjsua2 engine, which is not served: it keeps what it is given.
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

/**
 * One conference port. startTransmit keeps each sink; getSinks (stand-in only) reads them.
 */
public class AudioMedia {
    private final List<AudioMedia> sinks = new ArrayList<>();

    public void startTransmit(AudioMedia sink) throws Exception {
        if (!sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public List<AudioMedia> getSinks() {
        return sinks;
    }
}
