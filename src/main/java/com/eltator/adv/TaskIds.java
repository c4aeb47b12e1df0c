package com.eltator.adv;

/**
 * 任务id
 */
public class TaskIds {

    /**
     * Task ids are strings, compared as text, not numbers. Each name mirrors its value, so a new
     * id needs a matching name. They run 10001 to 10019, then 20001.
     */
    public static final String TASK_ID_10001 = "10001";

    public static final String TASK_ID_10002 = "10002";

    public static final String TASK_ID_10003 = "10003";

    public static final String TASK_ID_10004 = "10004";

    public static final String TASK_ID_10005 = "10005";

    public static final String TASK_ID_10006 = "10006";

    public static final String TASK_ID_10007 = "10007";

    public static final String TASK_ID_10008 = "10008";

    public static final String TASK_ID_10009 = "10009";

    public static final String TASK_ID_10010 = "10010";

    public static final String TASK_ID_10011 = "10011";

    public static final String TASK_ID_10012 = "10012";

    public static final String TASK_ID_10013 = "10013";

    public static final String TASK_ID_10014 = "10014";

    public static final String TASK_ID_10015 = "10015";

    public static final String TASK_ID_10016 = "10016";

    public static final String TASK_ID_10017 = "10017";

    public static final String TASK_ID_10018 = "10018";

    public static final String TASK_ID_10019 = "10019";

    public static final String TASK_ID_20001 = "20001";

}
