/*
 * Stand-in for the Simple Facebook wrapper's configuration (com.sromku.simple.fb), which is not served:
 * it only holds what the Builder is given.
 */
package com.sromku.simple.fb;

import com.facebook.SessionDefaultAudience;

public class SimpleFacebookConfiguration {

	String appId;
	String namespace;
	Permission[] permissions;
	SessionDefaultAudience defaultAudience;
	boolean askForAllPermissionsAtOnce;

	public static class Builder {
		private final SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration();

		public Builder setAppId(String appId) {
			configuration.appId = appId;
			return this;
		}

		public Builder setNamespace(String namespace) {
			configuration.namespace = namespace;
			return this;
		}

		public Builder setPermissions(Permission[] permissions) {
			configuration.permissions = permissions;
			return this;
		}

		public Builder setDefaultAudience(SessionDefaultAudience defaultAudience) {
			configuration.defaultAudience = defaultAudience;
			return this;
		}

		public Builder setAskForAllPermissionsAtOnce(boolean askForAllPermissionsAtOnce) {
			configuration.askForAllPermissionsAtOnce = askForAllPermissionsAtOnce;
			return this;
		}

		/**
		 * Every build returns this one object, so later setter calls change it too; the real
		 * wrapper makes a new configuration on each build.
		 */
		public SimpleFacebookConfiguration build() {
			return configuration;
		}
	}
}
