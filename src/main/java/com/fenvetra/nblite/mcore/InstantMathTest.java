/*
 * Stress test that submits 100,000 evaluations of 2+2 to a pool of eight threads and waits until
 * all have ended. The shared testCount rises as each task is built and falls in each task's
 * finally block, so while the pool drains it holds the number of unfinished tasks.
 */
package com.fenvetra.nblite.mcore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Concurrency test for the native InstantMath library.
 */
public class InstantMathTest implements Runnable {
    public static AtomicInteger testCount = new AtomicInteger();
    public String input;

    public InstantMathTest(String input) {
        this.input = input;
        testCount.incrementAndGet();
    }

    public static void main(String[] args) {
        testConcurrency();
    }

    public static void testConcurrency() {
        int nThreads = 8;
        ExecutorService neuronThreadPool = Executors.newFixedThreadPool(nThreads);
        int nInputs = 100 * 1000;
        int nDone = 0;
        try {
            for (int i = 0; i < nInputs; i++) {
                String input = "2+2";
                nDone++;
                InstantMathTest inputTest = new InstantMathTest(input);
                neuronThreadPool.submit(inputTest);
            }
            System.out.println("Parsed " + nDone + " inputs");
            neuronThreadPool.shutdown();
            // After shutdown the queued tasks keep running but no new ones are accepted. This loop
            // polls every ten seconds, and each line shows nDone minus the pending count, which is
            // the number already finished: with 40000 left it prints 60000 of 100000.
            while (!neuronThreadPool.awaitTermination(10, TimeUnit.SECONDS))
                System.out.println("Evaluating "+(nDone-testCount.get())+" of "+nDone);
            System.out.println("Evaluated " + nDone + " inputs");
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    public void run() {
        try {
            InstantMathResult result = InstantMath.getResult(input);
            if (result != null) {
                String approximateResult = result.getApproximateResult();
                String exactResult = result.getExactResult();
                String parsedInput = result.getParsedInput();
                System.out.print(approximateResult);
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        finally {
            // Decrementing in finally keeps the count accurate even when evaluation throws.
            testCount.decrementAndGet();
        }
    }
}
