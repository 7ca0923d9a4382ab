/*
 * Schedules Runnables on Workers supplied by subclasses. scheduleDelayed makes a new Worker per
 * call, passes the task through RxJavaPlugins.onSchedule, wraps it in a ScheduledRunnable and
 * returns that wrapper as the handle. When the wrapper finishes running, or is disposed, it
 * releases its Worker, so each Worker created here serves a single task.
 */
package reactive;

import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;
import schedulers.Removable;

public abstract class Scheduler {

  static {
    TimeUnit.MINUTES
      .toNanos(Long.getLong("rx2.scheduler.drift-tolerance", 15));
  }

  public abstract Worker createWorker();

  public Disposable scheduleDirect(Runnable run) {
    return scheduleDelayed(run, 0L, TimeUnit.NANOSECONDS);
  }

  public Disposable scheduleDelayed(Runnable run, long delay, TimeUnit unit) {
    final Worker w = createWorker();

    final Runnable decoratedRun = io.reactivex.plugins.RxJavaPlugins.onSchedule(run);

    ScheduledRunnable sr = new ScheduledRunnable(decoratedRun, w);

    w.scheduleDelayed(sr, delay, unit);

    return sr;
  }

  /**
   * Disposing from inside run on the same thread calls remove on a Removable worker instead of
   * disposing it; from any other thread, or with other workers, the worker is disposed.
   */
  static final class ScheduledRunnable implements Disposable, Runnable {

    final Runnable task;

    final Worker worker;

    Thread runner;

    ScheduledRunnable(Runnable task, Worker worker) {
      this.task = task;
      this.worker = worker;
    }

    @Override
    public void run() {
      // Records the running thread so that dispose can tell whether it was called from within the
      // task.
      runner = Thread.currentThread();
      try {
        task.run();
      } finally {
        // Runs even when the task throws, so the worker is released after every run.
        dispose();
        runner = null;
      }
    }

    @Override
    public void dispose() {
      if (runner == Thread.currentThread() && worker instanceof Removable) {
        ((Removable)worker).remove();
      } else {
        worker.dispose();
      }
    }
  }

  public abstract static class Worker implements Disposable {

    public abstract Disposable scheduleDelayed(Runnable run, long delay, TimeUnit unit);

    public long now(TimeUnit unit) {
      // Converts the millisecond wall clock to the requested unit; asking for seconds drops the
      // leftover milliseconds.
      return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    public Disposable scheduleDirect(Runnable run) {
      return scheduleDelayed(run, 0L, TimeUnit.NANOSECONDS);
    }
  }
}
