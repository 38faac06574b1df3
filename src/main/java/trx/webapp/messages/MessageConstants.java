/*
 * Collects the lookup keys for error messages in one place, as public string constants grouped by
 * area: globals, file loading, presentation definitions, the nag monitor module and inventory.
 * Each value is a dotted key rather than message text, so referencing these constants keeps every
 * caller using the same spelling. Keys within a group share a prefix such as error.load or
 * error.presentation, with deeper segments for sub-items.
 */
package trx.webapp.messages;

public class MessageConstants {
	
	/* Globals */
	public static final String ERROR_CODE = "error.code";
	/**
	 * ERROR_DATE, ERROR_EVENT and ERROR_PROGRAM are bare keys. The not_exists variants below
	 * extend the program key with further segments, so each one is a separate key rather than a
	 * suffix added at runtime.
	 */
	public static final String ERROR_DATE = "error.date";
	public static final String ERROR_EVENT = "error.event";
	public static final String ERROR_PROGRAM = "error.program";
	public static final String ERROR_PROGRAM_NOT_EXISTS = "error.program.not_exists";
	public static final String ERROR_PROGRAM_EVENT_NOT_EXISTS = "error.program.event.not_exists";
	public static final String ERROR_APPLICATION_FORM_NULL = "error.application.form.null";
	public static final String ERROR_APPLICATION_FORM_INSTANCEOF = "error.application.form.instanceof";
	public static final String ERROR_EXCEPTION = "error.exception";
	public static final String ERROR_EXCEPTION_SQL = "error.execption.sql";
	public static final String ERROR_EXCEPTION_PERSISTENCE = "error.exception.persistence";
	public static final String ERROR_FORMAT_DATE_MM_DD_YY = "error.format.date.mm_dd_yy";
	
	/* Load Module */
	public static final String ERROR_LOAD_TYPE = "error.load.type";
	/**
	 * Load-module keys all start with error.load. The exception keys nest one level deeper, so
	 * error.load.exception.prepare and error.load.exception.database are distinct from the general
	 * error.load.exception.
	 */
	public static final String ERROR_LOAD_FILE = "error.load.file";
	public static final String ERROR_LOAD_PROGRAM = "error.load.program";
	public static final String ERROR_LOAD_FILETYPE_CSV = "error.load.filetype.csv";
	public static final String ERROR_LOAD_EXCEPTION = "error.load.exception";
	public static final String ERROR_LOAD_EXCEPTION_PREPARE = "error.load.exception.prepare";
	public static final String ERROR_LOAD_EXCEPTION_DATABASE = "error.load.exception.database";
	
	/* Presentation */
	public static final String ERROR_NAME = "error.presentation.name";
	/**
	 * ERROR_NAME and ERROR_NAME_EXISTS have no presentation prefix in their constant names, yet
	 * their values sit under error.presentation like the rest of this group.
	 */
	public static final String ERROR_NAME_EXISTS = "error.presentation.name.exists";
	public static final String ERROR_PRESENTATION_TEMPLATE = "error.presentation.template";
	public static final String ERROR_PRESENTATION_TEMPLATE_TYPE = "error.presentation.template.type";
	public static final String ERROR_PRESENTATION_TEMPLATE_LOCATION = "error.presentation.template.location";
	public static final String ERROR_PRESENTATION_COMPONENT_NAME = "error.presentation.component.name";
	public static final String ERROR_PRESENTATION_COMPONENT_TYPE = "error.presentation.component.type";
	/**
	 * Compound nouns are joined with an underscore inside one segment, as in component_control,
	 * rather than split by an extra dot, so the key has to be copied exactly.
	 */
	public static final String ERROR_PRESENTATION_COMPONENT_CONTROL_NAME = "error.presentation.component_control.name";
	public static final String ERROR_PRESENTATION_CONTAINER_NAME = "error.presentation.container.name";
	public static final String ERROR_PRESENTATION_CONTAINER_CONTROL_NAME = "error.presentation.container_control.name";
	public static final String ERROR_PRESENTATION_CONTAINER_TYPE = "error.presentation.container.type";
	public static final String ERROR_PRESENTATION_TYPE = "error.presentation.type";
	public static final String ERROR_PRESENTATION_ATTRIBUTE_GROUP = "error.presentation.attribute.group";
	public static final String ERROR_PRESENTATION_ATTRIBUTE_CONTROL = "error.presentation.attribute_control";
	public static final String ERROR_PRESENTATION_ATTRIBUTE_TYPE = "error.presentation.attribute.type";
	public static final String ERROR_PRESENTATION_PARAMETER_TYPE = "error.presentation.parameter.type";
	public static final String ERROR_PRESENTATION_VALUE = "error.presentation.value";
	public static final String ERROR_PRESENTATION_DATA_TYPE = "error.presentation.data.type";
	public static final String ERROR_PRESENTATION_DESCRIPTION = "error.presentation.description";
	
	/* Nag Module */
	public static final String ERROR_NAG_MONITOR_CODE_EXISTS = "error.nag.monitor.code.exists";
	/**
	 * Every nag-module key begins with error.nag.monitor. The duplicate checks for a code and for
	 * a control code use separate keys.
	 */
	public static final String ERROR_NAG_MONITOR_CONTROL_CODE_EXISTS = "error.nag.monitor.control.code.exists";
	public static final String ERROR_NAG_MONITOR_PLANCODE = "error.nag.monitor.plancode";
	public static final String ERROR_NAG_MONITOR_CELLCODE = "error.nag.monitor.cellcode";
	public static final String ERROR_NAG_MONITOR_PLAN_LENGTH = "error.nag.monitor.plan.length";
	public static final String ERROR_NAG_MONITOR_THRESHOLD_EXIST = "error.nag.monitor.threshold.exists";
	public static final String ERROR_NAG_MONITOR_AUDIT = "error.nag.monitor.audit";
	
	/* Inventory Module */
	public static final String ERROR_INVENTORY_STUDY_TYPE_CODE_EXISTS = "error.inventory.study_type.code.exists";
	/**
	 * Inventory keys use underscores for compound names such as study_type and fielding_period, in
	 * the same style as the presentation group.
	 */
	public static final String ERROR_INVENTORY_STUDY_TYPE_CODE = "error.inventory.study_type.code";
	public static final String ERROR_INVENTORY_SUPPLEMENT_CODE = "error.inventory.supplement.code";
	public static final String ERROR_INVENTORY_GROUP = "error.inventory.group";
	public static final String ERROR_INVENTORY_GROUP_QUESTION_LABEL = "error.inventory.group_question_label";
	public static final String ERROR_INVENTORY_FIELDING_PERIOD = "error.inventory.fielding_period";
	
	/**
	 * Unlike the other constants, this key uses the global.error prefix. It is a different key
	 * from ERROR_EXCEPTION_PERSISTENCE, so the two can map to different texts.
	 */
	public static final String PERSISTENCE_ERROR = "global.error.persistence";


}
