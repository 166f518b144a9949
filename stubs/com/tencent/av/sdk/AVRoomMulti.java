// Stand-in for the Tencent AV SDK (no registry serves it). There is no media server, so the room
// holds only the local member.
package com.tencent.av.sdk;

public class AVRoomMulti extends AVRoom {
    private final AVEndpoint self;

    AVRoomMulti(String identifier) {
        self = new AVEndpoint(identifier);
    }

    public AVEndpoint getEndpointById(String identifier) {
        return self.identifier.equals(identifier) ? self : null;
    }
}
