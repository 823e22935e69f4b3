/*
 * An immutable record built through its nested Builder, which copies the four parts once at build
 * time. Only the path is required by the Builder's constructor; the other three are optional
 * setters. toString renders the record as one log line.
 */
package com.bytedance.ttgame.main.internal.log;

/**
 * Where a log line comes from: the flow (path), class, method and the logic step.
 */
public class GLogPathData {
    private final String path;
    private final String currentClass;
    private final String currentMethod;
    private final String currentLogic;

    private GLogPathData(Builder builder) {
        path = builder.path;
        currentClass = builder.currentClass;
        currentMethod = builder.currentMethod;
        currentLogic = builder.currentLogic;
    }

    @Override
    public String toString() {
        // Unset parts print as "null": a Builder("pay") with only the class "A" set gives "[pay]
        // A#null: null".
        return "[" + path + "] " + currentClass + "#" + currentMethod + ": " + currentLogic;
    }

    public static class Builder {
        private final String path;
        private String currentClass;
        private String currentMethod;
        private String currentLogic;

        public Builder(String path) {
            this.path = path;
        }

        public Builder setCurrentClass(String currentClass) {
            this.currentClass = currentClass;
            return this;
        }

        public Builder setCurrentMethod(String currentMethod) {
            this.currentMethod = currentMethod;
            return this;
        }

        public Builder setCurrentLogic(String currentLogic) {
            this.currentLogic = currentLogic;
            return this;
        }

        public GLogPathData build() {
            // Each build takes a snapshot, so later setter calls on the same Builder leave earlier
            // results unchanged.
            return new GLogPathData(this);
        }
    }
}
