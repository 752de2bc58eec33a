/*
 * Provides a disposer that deletes a file when dispose() is called; a null or already absent file
 * is skipped.
 */
package com.samsung.android.wms.service.styleclock;

import java.io.File;

final class Disposers {
    public static IDisposer newFileDisposer(final File file) {
        return new FileDisposer(file);
    }

    private static class FileDisposer implements IDisposer {
        private final File mFile;

        public FileDisposer(File file) {
            mFile = file;
        }

        @Override
        public void dispose() {
            if (mFile != null && mFile.exists()) {
                mFile.delete();
            }
        }
    }

    public interface IDisposer {
        void dispose();
    }
}
