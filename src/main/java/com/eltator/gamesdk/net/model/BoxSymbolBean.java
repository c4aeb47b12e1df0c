/*
 * The action string sits two levels down, at data.operation.type. The answer can leave out either
 * level, and that level is then null, so callers must check data and operation before reading the
 * type.
 */
package com.eltator.gamesdk.net.model;

/**
 * Answer of the virtual-space report (/v2022/report/box_symbol): what the SDK must do, in
 * data.operation.type ("pass", "quit" or "fbLogin"); error_message is the text shown or logged.
 */
public class BoxSymbolBean extends BaseDataV2 {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private Operation operation;

        public Operation getOperation() {
            return operation;
        }
    }

    /**
     * Declared beside Data rather than inside it, although in the JSON it is nested under data.
     */
    public static class Operation {
        private String type;

        public String getType() {
            return type;
        }
    }
}
