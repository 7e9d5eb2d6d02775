package my.tourism.data

import my.tourism.config.Event

/**
 * A news item: the same JSON item as a promotion, and the news cache (PrefsCache.saveNews/getNews)
 * stores it as Event.
 */
typealias Content = Event
