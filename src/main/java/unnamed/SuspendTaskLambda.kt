/*
 * Merges six suspend blocks into one SuspendLambda, with kind choosing the block that
 * invokeSuspend runs and five constructors filling the shared slots differently per kind. invoke
 * calls create, which copies the captured slots into a new instance (kinds 2, 3 and 5 also keep
 * the argument value), then starts it with a Unit result. Before each suspension point the running
 * block saves its locals into those slots and records its resume point in label, and each branch
 * reads them back in the same order. Kinds 0 and 1 drive ua0 request steps, kinds 2 and 3 run a
 * block under a priority mutator and a mutex, kind 4 turns repository providers into song UI
 * state, and kind 5 emits the animator duration scale on each change.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.Settings
import com.zalronix.redomi.model.Link
import com.zalronix.redomi.model.Providers
import com.zalronix.redomi.model.Song
import com.zalronix.redomi.repo.R
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

class SuspendTaskLambda : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Resume point of the running block; 0 means not yet started, and a value a branch does not
     * expect throws IllegalStateException.
     */
    var label = 0

    // Selects which of the merged suspend blocks this instance runs.
    val kind: Int
    /**
     * payload, scope, input and owner are mutable because, depending on kind, they hold either
     * constructor arguments or locals saved across a suspension.
     */
    var payload: Any? = null
    var scope: Any? = null
    val source: Any?
    val request: Any?
    val extra: Any?
    var input: Any? = null
    var owner: Any? = null

    /**
     * Kind 0: the three sv1 references stay unread until invokeSuspend, where the f field of each
     * is cast to the type that step needs.
     */
    constructor(
        interceptor: ua0, resultRef: sv1, registryRef: sv1, request: qp0, data: Any?,
        optionsRef: sv1, eventListener: zl, completion: Continuation<Any?>?
    ) : super(2, completion) {
        kind = 0
        owner = interceptor
        scope = resultRef
        payload = registryRef
        this.request = request
        input = data
        source = optionsRef
        extra = eventListener
    }

    /**
     * Kind 1: memoryCacheKey and chain may be null; a null key skips the memory-cache write, and a
     * null chain gives false for the last kc2 argument.
     */
    constructor(
        interceptor: ua0, request: qp0, data: Any?, options: kk1, eventListener: zl,
        memoryCacheKey: v81?, chain: uu1?, completion: Continuation<Any?>?
    ) : super(2, completion) {
        kind = 1
        owner = interceptor
        this.request = request
        input = data
        scope = options
        extra = eventListener
        payload = memoryCacheKey
        source = chain
    }

    /**
     * Used for kinds 2 and 3, which differ only in the mutex type that create and invokeSuspend
     * cast to; the coroutine scope arrives later as the create value and is kept in payload.
     */
    constructor(priority: gd1, mutex: Any?, block: dj0, completion: Continuation<Any?>?, kind: Int) :
        super(2, completion) {
        this.kind = kind
        source = priority
        request = mutex
        extra = block
    }

    /**
     * Kind 4: url and country are handed to RepositoryLambda, and settingsKey names the string set
     * of enabled platforms read from settings.
     */
    constructor(
        viewModel: SongViewModel, url: String, country: String, settingsKey: String,
        completion: Continuation<Any?>?
    ) : super(2, completion) {
        kind = 4
        source = viewModel
        request = url
        input = country
        extra = settingsKey
    }

    /**
     * Kind 5: the collector is not a constructor argument; create stores the invoke value in
     * input, and invokeSuspend casts it to pf0.
     */
    constructor(
        resolver: ContentResolver, uri: Uri, observer: xv2, channel: rl, context: Context,
        completion: Continuation<Any?>?
    ) : super(2, completion) {
        kind = 5
        scope = resolver
        payload = uri
        source = observer
        request = channel
        extra = context
    }

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as SuspendTaskLambda).invokeSuspend(Result.success(Unit))

    /**
     * Kinds 0, 1 and 4 ignore value; the casts here fail with ClassCastException if a slot holds
     * an unexpected type.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        return when (kind) {
            0 -> SuspendTaskLambda(
                owner as ua0, scope as sv1, payload as sv1, request as qp0, input,
                source as sv1, extra as zl, continuation
            )
            1 -> SuspendTaskLambda(
                owner as ua0, request as qp0, input, scope as kk1, extra as zl,
                payload as v81?, source as uu1?, continuation
            )
            2 -> SuspendTaskLambda(source as gd1, request as du0, extra as dj0, continuation, 2).also {
                it.payload = value
            }
            3 -> SuspendTaskLambda(source as gd1, request as ld1, extra as dj0, continuation, 3).also {
                it.payload = value
            }
            4 -> SuspendTaskLambda(
                source as SongViewModel, request as String, input as String, extra as String, continuation
            )
            else -> SuspendTaskLambda(
                scope as ContentResolver, payload as Uri, source as xv2, request as rl,
                extra as Context, continuation
            ).also {
                it.input = value
            }
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (kind) {
            // Kind 0 sets label to 1 and then returns whatever ua0.a returns with this
            // continuation, so a later resume only rethrows a failure carried by result.
            0 -> when (label) {
                0 -> {
                    result.getOrThrow()
                    val interceptor = owner as ua0
                    val fetched = (scope as sv1).f as l92
                    val components = (payload as sv1).f as dt
                    val imageRequest = request as qp0
                    val data = input
                    val options = (source as sv1).f as kk1
                    val eventListener = extra as zl
                    label = 1
                    ua0.a(interceptor, fetched, components, imageRequest, data, options, eventListener, this)
                }
                1 -> result.getOrThrow()
                else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            // Kind 1 gets an oa0 from ua0.b, either directly or as the resumed result at label 1,
            // then registers callbacks, may write the memory cache, and builds a kc2 as the
            // block's value.
            1 -> {
                val executed: Any?
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        label = 1
                        executed = ua0.b(owner as ua0, request as qp0, input, scope as kk1, extra as zl, this)
                        if (executed === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> executed = result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val executeResult = executed as oa0
                val callbacks = (owner as ua0).b
                // While the WeakReference in callbacks.b still yields an ru1, component callbacks
                // are registered with its context only the first time, when callbacks.e is null;
                // once the reference is cleared, callbacks.d() runs instead. The lock keeps the
                // check and the assignment of e together.
                synchronized(callbacks) {
                    val imageLoader = (callbacks.b as WeakReference<*>).get() as ru1?
                    if (imageLoader != null) {
                        if (callbacks.e == null) {
                            val context = imageLoader.a.a
                            callbacks.e = context
                            context.registerComponentCallbacks(callbacks.d as t9)
                        }
                    } else {
                        callbacks.d()
                    }
                }
                val memoryCacheService = (owner as ua0).d
                val memoryCacheKey = payload as v81?
                val imageRequest = request as qp0
                var cached = false
                // The image is cached only when a key exists, imageRequest.i.g is true and
                // executeResult.a.c() holds; otherwise cached stays false and kc2 receives a null
                // key.
                if (memoryCacheKey != null && imageRequest.i.g && executeResult.a.c()) {
                    val memoryCache = (memoryCacheService.g as ru1).c()
                    if (memoryCache != null) {
                        // The extras always record the sampled flag and add the disk cache key
                        // only when executeResult.d is non-null; fw.t0 derives the map handed to
                        // the cache.
                        val extras = LinkedHashMap<String, Any>()
                        extras["coil#is_sampled"] = executeResult.b
                        val diskCacheKey = executeResult.d
                        if (diskCacheKey != null) {
                            extras["coil#disk_cache_key"] = diskCacheKey
                        }
                        val image = executeResult.a
                        val extrasCopy = fw.t0(extras)
                        synchronized(memoryCache.c) {
                            val size = image.e()
                            // A negative size throws before the store, so the exception leaves the
                            // block and no kc2 is built.
                            if (size < 0L) {
                                throw IllegalStateException("Image size must be non-negative: $size")
                            }
                            memoryCache.a.b(memoryCacheKey, image, extrasCopy, size)
                            cached = true
                        }
                    }
                }
                // The last kc2 flag is true only for a non-null chain whose g is set.
                val chain = source as uu1?
                kc2(
                    executeResult.a, imageRequest, executeResult.c, if (cached) memoryCacheKey else null,
                    executeResult.d, executeResult.b, chain != null && chain.g
                )
            }
            // Kind 2 installs a new cu0, built from the priority and the scope's job, in du0's
            // slot, awaits mutex f, runs block with this continuation, and then clears the slot
            // and releases the mutex with i(null) whether the block returns or throws.
            2 -> {
                var mutatorMutex = request as du0
                val mutex: od1
                val mutator: cu0
                val block: dj0?
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val coroutineScope = payload as sy
                        val priority = source as gd1
                        val job = coroutineScope.i().q(gv0.g) as hv0
                        mutator = cu0(priority, job)
                        val current = mutatorMutex.a
                        // A newcomer whose priority compares below the current holder's is
                        // rejected; otherwise compareAndSet swaps it in and calls d(null) on the
                        // previous holder's b. If another coroutine changes the slot between get
                        // and compareAndSet, the inner loop ends and the outer loop reads it
                        // again. Example: when mutator.a.compareTo(previous.a) is -1,
                        // CancellationException is thrown and the slot is unchanged.
                        loop@ while (true) {
                            val previous = current.get() as cu0?
                            if (previous != null && mutator.a.compareTo(previous.a) < 0) {
                                throw CancellationException("Current mutation had a higher priority")
                            }
                            do {
                                if (current.compareAndSet(previous, mutator)) {
                                    if (previous != null) {
                                        previous.b.d(null)
                                    }
                                    break@loop
                                }
                            } while (current.get() === previous)
                        }
                        // Locals are stored in the slots before the mutex can suspend, and branch
                        // 1 reads them back from the same slots.
                        mutex = mutatorMutex.b
                        block = extra as dj0
                        payload = mutator
                        owner = mutex
                        input = block
                        scope = mutatorMutex
                        label = 1
                        if (mutex.f(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        mutatorMutex = scope as du0
                        block = input as dj0
                        mutex = owner as od1
                        mutator = payload as cu0
                        result.getOrThrow()
                    }
                    // Label 2 means the block already ran and its value or failure is in result;
                    // block is null, so the try below only unwraps result.
                    2 -> {
                        mutatorMutex = input as du0
                        mutex = owner as od1
                        mutator = payload as cu0
                        block = null
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val value = try {
                    if (block == null) {
                        result.getOrThrow()
                    } else {
                        // The slots are rearranged for label 2, where input holds the du0 and
                        // scope is cleared, matching what branch 2 reads.
                        payload = mutator
                        owner = mutex
                        input = mutatorMutex
                        scope = null
                        label = 2
                        val blockResult = block.i(this)
                        if (blockResult === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        blockResult
                    }
                } catch (e: Throwable) {
                    try {
                        val current = mutatorMutex.a
                        while (!current.compareAndSet(mutator, null) && current.get() === mutator) {}
                    } finally {
                        mutex.i(null)
                    }
                    throw e
                }
                // The same release runs after success, before the block's value becomes the
                // result.
                try {
                    val current = mutatorMutex.a
                    while (!current.compareAndSet(mutator, null) && current.get() === mutator) {}
                } finally {
                    mutex.i(null)
                }
                value
            }
            // Kind 3 follows kind 2 step for step with ld1 and id1 in place of du0 and cu0, except
            // that installing the mutator is delegated to ld1.a.
            3 -> {
                var mutatorMutex = request as ld1
                val mutex: od1
                val mutator: id1
                val block: dj0?
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val coroutineScope = payload as sy
                        val priority = source as gd1
                        val job = coroutineScope.i().q(gv0.g) as hv0
                        mutator = id1(priority, job)
                        ld1.a(mutatorMutex, mutator)
                        mutex = mutatorMutex.b
                        block = extra as dj0
                        payload = mutator
                        owner = mutex
                        input = block
                        scope = mutatorMutex
                        label = 1
                        if (mutex.f(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        mutatorMutex = scope as ld1
                        block = input as dj0
                        mutex = owner as od1
                        mutator = payload as id1
                        result.getOrThrow()
                    }
                    2 -> {
                        mutatorMutex = input as ld1
                        mutex = owner as od1
                        mutator = payload as id1
                        block = null
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // As in kind 2, a null block means the value or failure already sits in result
                // from the label-2 resume.
                val value = try {
                    if (block == null) {
                        result.getOrThrow()
                    } else {
                        payload = mutator
                        owner = mutex
                        input = mutatorMutex
                        scope = null
                        label = 2
                        val blockResult = block.i(this)
                        if (blockResult === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        blockResult
                    }
                } catch (e: Throwable) {
                    try {
                        val current = mutatorMutex.a
                        while (!current.compareAndSet(mutator, null) && current.get() === mutator) {}
                    } finally {
                        mutex.i(null)
                    }
                    throw e
                }
                try {
                    val current = mutatorMutex.a
                    while (!current.compareAndSet(mutator, null) && current.get() === mutator) {}
                } finally {
                    mutex.i(null)
                }
                value
            }
            // Kind 4 fetches providers through RepositoryLambda, reports failures as a string
            // resource in uiState's error, or on success builds one Song per enabled platform and
            // publishes them. Label 2 is checked first because that resume restores providers,
            // song and query from the slots instead of fetching again.
            4 -> {
                val viewModel = source as SongViewModel
                val state = viewModel.uiState
                val query: String?
                val enabledPlatforms: Any?
                val providers: Providers
                val song: Song?
                if (label == 2) {
                    query = payload as String?
                    song = scope as Song?
                    providers = owner as Providers
                    enabledPlatforms = result.getOrThrow()
                } else {
                    val response: Any?
                    when (label) {
                        0 -> {
                            result.getOrThrow()
                            val repository = viewModel.repository
                            label = 1
                            response = lu0.n(
                                RepositoryLambda(repository, request as String, input as String, null, 1), this
                            )
                            if (response === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        }
                        1 -> response = result.getOrThrow()
                        else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // Any response other than ApiSuccess, ApiError or ApiFailure throws
                    // NoWhenBranchMatchedException.
                    if (response !is ApiSuccess<*>) {
                        if (response is ApiError) {
                            val code = response.code
                            // Example: code 404 maps to error_incorrect_url, 503 to error_server,
                            // and 302 or 600 to error_generic.
                            val message = if (code in 400 until 500) {
                                R.string.error_incorrect_url
                            } else if (code in 500 until 600) {
                                R.string.error_server
                            } else {
                                R.string.error_generic
                            }
                            // state.h is retried with a copy of the latest value until it returns
                            // true, so a concurrent update is not overwritten.
                            while (true) {
                                val current = state.value
                                if (state.h(current, (current as SongUiState).copy(error = message))) break
                            }
                            return Unit
                        }
                        if (response is ApiFailure) {
                            while (true) {
                                val current = state.value
                                val message = response.messageRes
                                if (state.h(current, (current as SongUiState).copy(error = message))) break
                            }
                            return Unit
                        }
                        throw NoWhenBranchMatchedException()
                    }
                    providers = response.data as Providers
                    // The main song is looked up by entityUniqueId; when it is missing, song and
                    // query are both null.
                    song = providers.entitiesByUniqueId[providers.entityUniqueId]
                    query = if (song != null) Uri.encode(song.title + " " + song.artistName) else null
                    // providers, song and query are saved before zb0.E can suspend, so the label-2
                    // resume can rebuild them; the value it yields is cast to Set<String> below.
                    val platformsFlow = viewModel.settings.getStringSet(extra as String)
                    owner = providers
                    scope = song
                    payload = query
                    label = 2
                    enabledPlatforms = zb0.E(platformsFlow, this)
                    if (enabledPlatforms === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                val enabled = enabledPlatforms as Set<String>
                val platforms = ArrayList<String>()
                // Platforms follow PlatformRegistry key order and only those in the enabled set
                // are kept, so enabled names absent from the registry are dropped.
                for (platform in PlatformRegistry.platforms.keys) {
                    if (enabled.contains(platform)) {
                        platforms.add(platform)
                    }
                }
                val songs = ArrayList<Song>()
                var index = 0
                val count = platforms.size
                while (index < count) {
                    val platform = platforms[index]
                    index++
                    val link: Link? = providers.linksByPlatform[platform]
                    // A linked entity is copied with the platform and the link's URL; if the link
                    // names an entity that is not in the map, that platform is skipped.
                    val platformSong: Song? = if (link != null) {
                        val linked = providers.entitiesByUniqueId[link.entityUniqueId]
                        linked?.copy(platform = platform, url = link.url)
                    } else {
                        // Platforms without a direct link fall back to a search URL.
                        val searchUrl = "${PlatformRegistry.platforms[platform]?.searchUrl}$query"
                        // The fallback song takes title and artist from the main song, so both are
                        // null when no main song was found.
                        Song(false, platform, searchUrl, null, song?.title, song?.artistName, null)
                    }
                    if (platformSong != null) {
                        songs.add(platformSong)
                    }
                }
                while (true) {
                    val current = state.value
                    // Success replaces song and songs and clears any earlier error in one update.
                    if (state.h(current, (current as SongUiState).copy(song = song, songs = songs, error = null))) break
                }
                Unit
            }
            else -> {
                // Kind 5 registers observer for the Uri, then loops over the rl channel through a
                // ql iterator: each time b reports another element, c is called and the current
                // scale is passed to the collector's n. The observer is unregistered when the loop
                // ends or anything throws, including cancellation at a suspension point.
                val observer = source as xv2
                val resolver = scope as ContentResolver
                val collector: pf0
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        collector = input as pf0
                        resolver.registerContentObserver(payload as Uri, false, observer)
                    }
                    // Labels 1 and 2 resume inside the loop: 1 after b, 2 after the collector's n;
                    // both find the iterator in owner.
                    1, 2 -> collector = input as pf0
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                try {
                    val iterator: ql
                    var hasNext: Any?
                    if (label == 1) {
                        iterator = owner as ql
                        hasNext = result.getOrThrow()
                    } else {
                        // Only the first run creates the iterator; a label-2 resume reuses it and
                        // asks b for the next element.
                        if (label == 0) {
                            iterator = ql(request as rl)
                        } else {
                            iterator = owner as ql
                            result.getOrThrow()
                        }
                        input = collector
                        owner = iterator
                        label = 1
                        hasNext = iterator.b(this)
                        if (hasNext === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    // Emits the current animator duration scale each time the observer signals a change.
                    while (hasNext as Boolean) {
                        iterator.c()
                        val context = extra as Context
                        yv2.a
                        // Settings.Global.getFloat returns 1.0f when ANIMATOR_DURATION_SCALE has
                        // no stored value.
                        val scale = Settings.Global.getFloat(
                            context.contentResolver,
                            Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f
                        )
                        // The collector and iterator are saved before each suspending call so that
                        // either resume label finds them.
                        input = collector
                        owner = iterator
                        label = 2
                        if (collector.n(scale, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        input = collector
                        owner = iterator
                        label = 1
                        hasNext = iterator.b(this)
                        if (hasNext === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                } catch (e: Throwable) {
                    // The observer is unregistered here as well as after a normal exit, so no path
                    // leaves it registered.
                    resolver.unregisterContentObserver(observer)
                    throw e
                }
                resolver.unregisterContentObserver(observer)
                Unit
            }
        }
    }
}
