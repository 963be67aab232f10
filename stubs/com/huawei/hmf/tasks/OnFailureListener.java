// Stand-in for Huawei Mobile Services, not the real service: a task's failure listener.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
