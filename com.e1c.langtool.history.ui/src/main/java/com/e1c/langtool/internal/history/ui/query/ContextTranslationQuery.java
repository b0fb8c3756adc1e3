/*
 * Holds an immutable translation query whose values are set only through the nested Builder, since
 * the constructor is private. build() passes the builder to that constructor, which copies each
 * builder field into a final field. valueOf loads an existing query's values into a builder, so a
 * caller can change a few values and build a new query.
 */
package com.e1c.langtool.internal.history.ui.query;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.query.IContextTranslationQuery;
import com.e1c.langtool.storage.StorageID;

public final class ContextTranslationQuery implements IContextTranslationQuery {
	private final String text;
	private final String sourceLanguage;
	private final String targetLanguage;
	private final boolean isProcessing;
	private final FeatureValue featureValue;
	private final StorageID storageId;
	private final String projectName;

	private ContextTranslationQuery(Builder builder) {
		this.text = builder.text;
		this.sourceLanguage = builder.sourceLanguage;
		this.targetLanguage = builder.targetLanguage;
		this.isProcessing = builder.isProcessing;
		this.featureValue = builder.featureValue;
		this.storageId = builder.storageId;
		this.projectName = builder.projectName;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public String getSourceLanguage() {
		return sourceLanguage;
	}

	@Override
	public String getTargetLanguage() {
		return targetLanguage;
	}

	@Override
	public boolean isProcessingNeeded() {
		return isProcessing;
	}

	@Override
	public FeatureValue getFeatureValue() {
		return featureValue;
	}

	@Override
	public StorageID getStorageId() {
		return storageId;
	}

	@Override
	public String getProjectName() {
		return projectName;
	}

	public static class Builder {
		private String text;
		/**
		 * Source language defaults to an empty string rather than null, and its setter rejects
		 * null.
		 */
		private String sourceLanguage = "";
		private String targetLanguage;
		/**
		 * A query needs processing unless the caller turns it off.
		 */
		private boolean isProcessing = true;
		private FeatureValue featureValue = null;
		private StorageID storageId = null;
		private String projectName = null;

		/**
		 * The source language goes through its null-checking setter, so a query whose
		 * getSourceLanguage returns null makes this throw IllegalArgumentException.
		 */
		public static Builder valueOf(IContextTranslationQuery query) {
			return new Builder(query.getText(), query.getTargetLanguage())
				.sourceLanguage(query.getSourceLanguage())
				.featureValue(query.getFeatureValue())
				.projectName(query.getProjectName())
				.isProcessing(query.isProcessingNeeded())
				.storageId(query.getStorageId());
		}

		/**
		 * Only text is checked for null here; targetLanguage is stored as given.
		 */
		public Builder(String text, String targetLanguage) {
			if (text == null) {
				throw new IllegalArgumentException("Query text must not be null"); //$NON-NLS-1$
			}
			this.text = text;
			this.targetLanguage = targetLanguage;
		}

		public Builder text(String val) {
			if (val == null) {
				throw new IllegalArgumentException("Query text must not be null"); //$NON-NLS-1$
			}
			text = val;
			return this;
		}

		public Builder sourceLanguage(String val) {
			if (val == null) {
				throw new IllegalArgumentException("Query source language must not be null"); //$NON-NLS-1$
			}
			sourceLanguage = val;
			return this;
		}

		public Builder targetLanguage(String val) {
			if (val == null) {
				throw new IllegalArgumentException("Query target language must not be null"); //$NON-NLS-1$
			}
			targetLanguage = val;
			return this;
		}

		public Builder isProcessing(boolean val) {
			isProcessing = val;
			return this;
		}

		public Builder featureValue(FeatureValue val) {
			featureValue = val;
			return this;
		}

		/**
		 * A null argument is ignored and the earlier value is kept, so this cannot clear an id. A
		 * non-null argument is copied into a new StorageID built from its provider id and segment.
		 */
		public Builder storageId(StorageID val) {
			if (val != null) {
				storageId = new StorageID(val.getProviderId(), val.getSegment());
			}
			return this;
		}

		public Builder projectName(String val) {
			projectName = val;
			return this;
		}

		/**
		 * Each call reads the builder's current values, so later setter calls do not affect
		 * queries that were already built.
		 */
		public ContextTranslationQuery build() {
			return new ContextTranslationQuery(this);
		}
	} // Builder
}
