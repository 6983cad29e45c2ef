/*
 * Stand-in for the Simple Facebook wrapper's permissions (com.sromku.simple.fb), which is not served:
 * only the ones the app names.
 */
package com.sromku.simple.fb;

public enum Permission {
	PUBLIC_PROFILE,
	USER_GROUPS,
	USER_BIRTHDAY,
	USER_LIKES,
	USER_PHOTOS,
	USER_VIDEOS,
	USER_FRIENDS,
	USER_EVENTS,
	USER_RELATIONSHIPS,
	READ_STREAM,
	PUBLISH_ACTION
}
