/*
 * Checks that ValidatorCreator gives every content class a validator derived from
 * CBaseObjectValidator and refuses any other type. It also checks that each validator accepts
 * values found in the docbase lists and refuses others with a ValidationException that names the
 * problem. One session and the General Support CMG id are set up once and shared. refused wraps
 * each expected rejection and checks the text of its message.
 */
package com.hp.cks.concentra.core.validation;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.session.ConcentraSession;

/** The validators of the content classes, as the property setters and pages call them. */
public class ValidatorsTest {

	private static ConcentraSession s;
	/**
	 * CMG id against whose lists audiences, document types and languages are checked.
	 */
	private static String gen;

	@BeforeClass
	public static void login() throws Exception {
		s = DocbaseFixture.login("jsmith", "jsmith1");
		gen = DocumentFixture.cmgId(s);
	}

	/**
	 * Like Runnable, but run may throw checked exceptions, so lambdas calling validators can be
	 * passed in.
	 */
	private interface Check {
		void run() throws Exception;
	}

	/**
	 * Passes only if run throws a ValidationException whose message contains why; other exception
	 * types propagate and fail the test.
	 */
	private static void refused(String why, Check c) throws Exception {
		try {
			c.run();
			// The AssertionError thrown here is not a ValidationException, so the catch below lets
			// it through.
			fail("accepted: " + why);
		} catch (ValidationException e) {
			// The actual message is the assertion text, so a mismatch shows what the validator
			// said.
			assertTrue(e.getMessage(), e.getMessage().contains(why));
		}
	}

	@Test
	public void everyContentClassHasItsValidatorAndOtherTypesNone() throws Exception {
		String[] types = { "c_base_object", "c_support_doc", "c_manual_doc", "c_library_doc", "c_marketing_doc", "c_product_setup_doc",
				"c_standard_marketing_doc", "c_hho_marketing_doc", "c_content_feedback_doc", "c_solution_spec_doc", "c_general_purpose_doc" };
		// The type name serves as the assertion message, so a failure names the type that got no
		// suitable validator.
		for (int i = 0; i < types.length; i++)
			assertTrue(types[i], ValidatorCreator.constructNewValidator(types[i]) instanceof CBaseObjectValidator);
		// dm_document is not a content class, so construction is refused.
		refused("Unexpected object type", () -> ValidatorCreator.constructNewValidator("dm_document"));
	}

	@Test
	public void supportValuesAreCheckedAgainstTheListsOfTheCmg() throws Exception {
		final CSupportDocValidator v = (CSupportDocValidator) ValidatorCreator.constructNewValidator("c_support_doc");
		// The allowed audiences depend on the classification: customers pass with Public,
		// employees pass with Confidential, and employees are refused with Public.
		v.validateAudiences(s, new String[] { "Customers" }, gen, "Public");
		v.validateAudiences(s, new String[] { "HP Employees" }, gen, "HP Confidential");
		refused("audiences", () -> v.validateAudiences(s, new String[] { "HP Employees" }, gen, "Public"));
		// Document types are checked against the list of the given CMG; Brochure is not on it.
		v.validateDocumentType(s, "Advisory", gen);
		refused("Document Type <Brochure> is not valid", () -> v.validateDocumentType(s, "Brochure", gen));
		// Details are checked per document type, with no CMG involved.
		v.validateDocumentTypeDetails(s, "Advisory", new String[] { "Hardware" });
		refused("Document Type Details", () -> v.validateDocumentTypeDetails(s, "Advisory", new String[] { "How to" }));
		v.validateLanguage(s, "FR_FR", gen);
		refused("language", () -> v.validateLanguage(s, "XX_XX", gen));
		refused("Publication Priority", () -> v.validatePublicationPriority(s, "Urgent"));
		// Both names are known extra property names, so the call passes.
		v.validateExtraPropertyNames(s, new String[] { "help_text", "purpose" });
		// every value counts, not only the last one
		refused("[no_such_name]", () -> v.validateExtraPropertyNames(s, new String[] { "no_such_name", "purpose" }));
		// each environment detail belongs to one of the environments
		v.validateEnvironmentDetails(s, new String[] { "Ubuntu 22.04", "Windows 11" }, new String[] { "Windows", "Linux" });
		refused("[Windows 12]", () -> v.validateEnvironmentDetails(s, new String[] { "Windows 10", "Windows 12" }, new String[] { "Windows" }));
	}

	@Test
	public void standardMarketingDetailsAndAudiences() throws Exception {
		// Cast to the concrete class because the validate methods used here are declared on it.
		final CStandardMarketingDocValidator v = (CStandardMarketingDocValidator) ValidatorCreator.constructNewValidator("c_standard_marketing_doc");
		// Technical is an allowed detail of Whitepaper, while Product is refused.
		v.validateDocumentTypeDetails(s, "Whitepaper", new String[] { "Technical" });
		refused("Document Type Details", () -> v.validateDocumentTypeDetails(s, "Whitepaper", new String[] { "Product" }));
		// Channel Partners passes only with a classification that allows partners; Public is
		// refused.
		v.validateAudiences(s, new String[] { "Channel Partners" }, gen, "For HP and Channel Partner Internal Use");
		refused("audiences", () -> v.validateAudiences(s, new String[] { "Channel Partners" }, gen, "Public"));
	}
}
