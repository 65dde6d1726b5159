/*
 * Registers a counter, a code watch and a gauge, then runs a MeasureProcessor subclass twice: once
 * before any work, to set its baseline, and once after, printing the raw measures in between.
 * RateProcessor rereads the collector's measures on each round and turns watches into average
 * milliseconds and counters into per-second rates.
 */
import com.draritra.commons.stats.CodeWatch;
import com.draritra.commons.stats.Counter;
import com.draritra.commons.stats.Gauge;
import com.draritra.commons.stats.Measure;
import com.draritra.commons.stats.MeasureProcessor;
import com.draritra.commons.stats.StatsCollector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Counts and times a few calls, registers a gauge, and turns the measures into rates and
 * average durations over two rounds.
 */
public class StatsExample {
	static class RateProcessor extends MeasureProcessor {
		RateProcessor() {
			// The lambda serves as an Iterable: each time an iterator is requested it calls
			// getStats again and wraps that one collection.
			super(() -> List.of(StatsCollector.getInstance().getStats()).iterator());
		}

		@Override
		protected Collection<Gauge> process(Measure measure) {
			if (measure instanceof CodeWatch) {
				return List.of(averageDurationMillis(measure.getName(), "ms", (CodeWatch) measure));
			} else if (measure instanceof Counter) {
				return List.of(perSecond(measure.getName(), "perSecond", (Counter) measure));
			}
			return null;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		final Counter requests = Counter.get(StatsExample.class, "requests");
		final CodeWatch work = CodeWatch.get(StatsExample.class, "work");
		final List<String> queue = new ArrayList<>();
		Gauge.register(queue, "queue", "size", queue::size);

		final RateProcessor processor = new RateProcessor();
		// The first round only sets the baseline for later rates, so its result is dropped.
		processor.process();

		for (int i = 0; i < 3; i++) {
			try (CodeWatch.Watch watch = work.watch()) {
				requests.increment();
				queue.add("job " + i);
				Thread.sleep(20);
			}
		}
		// The counter ends at 5 (three increments plus 2) and the watch at 4 invocations, with at
		// least 100 ms of time: three watches of about 20 ms plus the 40 ms added.
		requests.add(2);
		work.addInvocation(40, TimeUnit.MILLISECONDS);

		System.out.println("Measures:");
		for (Measure measure : StatsCollector.getInstance().getStats()) {
			System.out.println("  " + measure.getName() + " = " + measure.getValue());
		}
		System.out.println("  " + work.getName() + " time = " + work.getTime().toMillis() + " ms");
		System.out.println("Second round:");
		for (Gauge gauge : processor.process()) {
			System.out.println("  " + gauge.getName() + " = " + gauge.getValue());
		}
	}
}
