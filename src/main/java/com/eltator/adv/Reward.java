package com.eltator.adv;

/**
 * Plain holder with public fields, so setters are optional. amount is a float and may be
 * fractional.
 */
public class Reward {
    public String taskId;//任务id
    public String name;//名称
    public float amount;//数量
    public boolean isSuccess;//是否成功

    public float getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public String getTaskId() {
        return taskId;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
