/*
 * Runs on the executor after InitTask has initialised the data manager, obtaining the augmentation
 * host and releasing one setup permit only if that call returns normally. Any Exception, or the
 * errors ExceptionInInitializerError and NoClassDefFoundError, which catch (Exception) would not
 * catch, is logged and reported as failure 5 followed by cleanup, with no permit released.
 */
package com.rentatix.rentatix.application;

final class ContextInitTask implements Runnable {
    final AppSetup setup;

    ContextInitTask(AppSetup setup) {
        this.setup = setup;
    }

    @Override
    public final void run() {
        try {
            DataManager.getInstance().getAugmentationHost();
            setup.permits.release();
        } catch (Exception e) {
            AppSetup.logger.error(e);
            setup.reportFailure(5);
            if (DataManager.getInstance() != null) {
                DataManager.getInstance().cleanUp(); // clean up after the failure
            }
        } catch (ExceptionInInitializerError e) {
            AppSetup.logger.error(e);
            setup.reportFailure(5);
            if (DataManager.getInstance() != null) {
                DataManager.getInstance().cleanUp(); // clean up after the failure
            }
        } catch (NoClassDefFoundError e) {
            AppSetup.logger.error(e);
            setup.reportFailure(5);
            if (DataManager.getInstance() != null) {
                DataManager.getInstance().cleanUp(); // clean up after the failure
            }
        }
    }
}
