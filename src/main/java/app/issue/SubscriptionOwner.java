package app.issue;

/**
 * Holds subscriptions that are reset when their lifespan ends.
 */
interface SubscriptionOwner {
}
