// Stand-in for the Aliyun (Alivc) player SDK: the access key pair the player signs in with.
package com.alivc.player;

public class AccessKey {

    public AccessKey(String accessId, String accessKey) {
    }
}
