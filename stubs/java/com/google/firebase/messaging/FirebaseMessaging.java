// Stand-in for Firebase Cloud Messaging's topic subscriptions: it keeps the topics this app
// instance subscribed to.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
	private static final FirebaseMessaging instance = new FirebaseMessaging();
	public final Set<String> topics = new LinkedHashSet<String>();

	public static FirebaseMessaging getInstance() {
		return instance;
	}

	/**
	 * No topic-name check, unlike Firebase, which rejects invalid names.
	 */
	public synchronized void subscribeToTopic(String topic) {
		topics.add(topic);
	}
}
