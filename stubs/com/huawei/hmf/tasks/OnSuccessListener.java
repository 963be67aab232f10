// Stand-in for Huawei Mobile Services, not the real service: a task's success listener.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
