/*
 * Pairs the user-edited exclusions with the profiled exclusions for JSON transfer. Jackson fills
 * both through the annotated constructor. Code uses Builder instead, which takes the user part
 * when it is created and the profiled part through setProfiledExclusions before build().
 */
package com.jalvelio.dto.exclusions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

// getUserExclusions() hands out the one instance the options page edits; the builder keeps it as is.
public class ExclusionsTransferModel {

    private final UserExclusionsTransferModel userExclusions;
    private final ProfiledExclusionsTransferModel profiledExclusions;

    @JsonCreator
    public ExclusionsTransferModel(@JsonProperty("userExclusions") UserExclusionsTransferModel userExclusions,
            @JsonProperty("profiledExclusions") ProfiledExclusionsTransferModel profiledExclusions) {
        this.userExclusions = userExclusions;
        this.profiledExclusions = profiledExclusions;
    }

    public UserExclusionsTransferModel getUserExclusions() {
        return userExclusions;
    }

    public ProfiledExclusionsTransferModel getProfiledExclusions() {
        return profiledExclusions;
    }

    public static class Builder {

        /**
         * Final and set only in the constructor, so the user exclusions are fixed once the builder
         * exists.
         */
        private final UserExclusionsTransferModel userExclusions;
        private ProfiledExclusionsTransferModel profiledExclusions;

        public Builder(UserExclusionsTransferModel userExclusions) {
            this.userExclusions = userExclusions;
        }

        public Builder setProfiledExclusions(ProfiledExclusionsTransferModel profiledExclusions) {
            this.profiledExclusions = profiledExclusions;
            return this;
        }

        /**
         * If setProfiledExclusions was never called, the result's getProfiledExclusions() returns
         * null.
         */
        public ExclusionsTransferModel build() {
            return new ExclusionsTransferModel(userExclusions, profiledExclusions);
        }
    }
}
