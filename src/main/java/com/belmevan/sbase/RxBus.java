/*
 * Routes events by key to any number of subscribers. Each register call creates a new
 * PublishSubject for its key, post pushes one value into every subject under that key, and
 * unregister removes one subject or a whole key. One process-wide instance is created lazily
 * behind a synchronized accessor, and the key defaults to the event's class name when none is
 * given.
 */
package com.belmevan.sbase;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RxBus {
    private static RxBus instance;

    public synchronized static RxBus $() {
        if (instance == null) {
            instance = new RxBus();
        }
        return instance;
    }

    private RxBus() {
    }

    /**
     * A key is removed once its list empties, so a post on that key then finds nothing and does
     * nothing.
     */
    private ConcurrentHashMap<Object, List<PublishSubject>> subjectMapper = new ConcurrentHashMap<>();

    /**
     * 订阅,一个key可添加多个Subject
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public synchronized <T> Observable<T> register(Object key) {
        // Registers and unregisters hold the bus, and the list is copied on write, so a post on
        // another thread iterates it safely while subjects come and go.
        List<PublishSubject> subjectList = subjectMapper.get(key);
        if (null == subjectList) {
            subjectList = new CopyOnWriteArrayList<>();
            subjectMapper.put(key, subjectList);
        }

        PublishSubject<T> subject = PublishSubject.create();
        subjectList.add(subject);
        // A PublishSubject only delivers values posted after a subscriber attaches, so an event
        // posted before subscribe is lost.
        return subject;
    }

    /**
     * 取消订阅
     */
    public synchronized void unregister(Object key) {
        List<PublishSubject> subjects = subjectMapper.get(key);
        if (null != subjects) {
            subjectMapper.remove(key);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public synchronized RxBus unregister(Object key, Observable<?> observable) {
        // A null observable changes nothing; either way the shared instance is returned so calls
        // can be chained.
        if (observable == null) {
            return RxBus.$();
        }
        List<PublishSubject> subjects = subjectMapper.get(key);
        if (null != subjects) {
            // Only the very observable that register returned for this key is removed; any other
            // leaves the list unchanged.
            subjects.remove(observable);
            if (isEmpty(subjects)) {
                subjectMapper.remove(key);
            }
        }
        return RxBus.$();
    }

    /**
     * 将事件推送到指定key的订阅者 key为事件bean的类名
     */
    public void post(Object content) {
        // Uses the fully qualified class name, e.g. com.belmevan.Foo for a Foo event, so a
        // subscriber must register under that same string.
        post(content.getClass().getName(), content);
    }

    /**
     * 带key发送
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void post(Object key, Object content) {
        List<PublishSubject> subjects = subjectMapper.get(key);
        if (!isEmpty(subjects)) {
            for (Subject subject : subjects) {
                subject.onNext(content);
            }
        }
    }

    public static boolean isEmpty(Collection<PublishSubject> col) {
        return null == col || col.isEmpty();
    }
}
