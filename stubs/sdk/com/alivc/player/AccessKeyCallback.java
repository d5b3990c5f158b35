// Stand-in for the Aliyun (Alivc) player SDK: supplies the access key on demand.
package com.alivc.player;

public interface AccessKeyCallback {
    AccessKey getAccessToken();
}
