/*
 * Holds a quiz result: counts kept as strings, a pass flag, a status and a list of items. Each
 * item carries its options and the set of option names the student chose. The nested enums map a
 * Chinese label to a constant through newInstance.
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Test implements Serializable {
	public String questionCount; //总题数
	public String rightCount; //答对题目数
	public String personRank; //答题分数名次
	public String studentCount; //参与测验总人数
	public String passCount;   //通过测验总人数
	public String passScore;  //通过测验及格分数
	public boolean isPass;  //通过测验
	public TestStatus status;
	/**
	 * Starts empty, so it is never null on a new instance.
	 */
	public List<TestItem> list = new ArrayList<TestItem>();


	public enum TestStatus{
		TestStatusBegin("开始"),
		TestStatusSubmit("提交");


		private TestStatus(String value) {
			_value = value;
		}
		private String _value ;


		/**
		 * Returns the constant whose label equals value exactly, or null for no match or a null
		 * value.
		 */
		public static TestStatus newInstance(String value) {
			for (TestStatus type : values()) {
				if (type._value.equals(value)) {
					return type;
				}
			}
			return null;
		}
	}


	//对应的是test的Item
	public static class TestItem implements Serializable {
		public String description; //测验题目详细描
		public boolean isRight; //答题结果的正确与否（只适用于已提交的）
		public String name; //题目名字
		public int indexOrder; //数字，标示了测验在集合中的位置
		public String id; //项目的id
		public ArrayList<TestItemOption> optionList = new ArrayList<TestItemOption>(); //此处可以用判断正误的答案，也可以用来添加学生答案   注意格式


		public boolean isSave; //题目是否保存过了
		public TestItemType type; //题目类型：1.单选题；  2.多选题
		/**
		 * A Set, so choosing the same option name twice stores it once.
		 */
		public Set<String> personOptionname= new HashSet<String>();//学生做题答案集合


		public enum TestItemType{
			TestItemTypeSingle("单选题"),
			TestItemTypeMultiple("多选题");

			private TestItemType(String value) {
				_value = value;
			}
			private String _value ;


			/**
			 * Same exact-label lookup as TestStatus.newInstance, giving null when nothing matches.
			 */
			public static TestItemType newInstance(String value) {
				for (TestItemType type : values()) {
					if (type._value.equals(value)) {
						return type;
					}
				}
				return null;
			}
		}

		public static class TestItemOption {

			public String id; //选项id
			public boolean isRight; //答题选项的正确与否（当前只适用于已提交的）
			public String name; // 选项名字
			public String description; //选项详细描述
		}
	}
}
