/*
 * The two attachment kinds an AttachmentModel can list.
 */
package com.jalvelio.dto.email;

public enum AttachmentType {
    SUMMARY, FULL
}
