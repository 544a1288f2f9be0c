/*
 * Stand-in for JobDispatcher's job description.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Describes a job by its service, tag and extras. setTrigger ignores its argument, so every job
 * runs as soon as it is scheduled.
 */
public final class Job {
    final Class<? extends SimpleJobService> service;
    final String tag;
    final Bundle extras;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        extras = builder.extras;
    }

    public static final class Builder {
        private Class<? extends SimpleJobService> service;
        private String tag;
        private Bundle extras;

        public Builder setService(Class<? extends SimpleJobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Job build() {
            if (service == null || tag == null) {
                throw new IllegalArgumentException("A job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
