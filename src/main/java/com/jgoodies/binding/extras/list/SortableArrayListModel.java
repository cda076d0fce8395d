package com.jgoodies.binding.extras.list;

import com.jgoodies.binding.BindingUtils;
import com.jgoodies.binding.extras.DefaultSortComparator;
import com.jgoodies.binding.extras.SortComparator;
import com.jgoodies.binding.extras.Sortable;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Sorts its elements by a list of named fields, each with a direction. sort(...) only records the
 * fields, directions and null parameters. apply() is the step that reorders the elements.
 */
public class SortableArrayListModel extends ArrayListModelFetch implements Sortable
{

	//----------------------------------------------------------------
	//########################## Инициализация переменных ###############
	//----------------------------------------------------------------

	/** @label Сортируемые столбцы */
	private String[] sortedFields;

	/** @label Направления сортировки*/
	private int[] directions;

	/** @label Параметры поведения null в за-
	*          висимости от сортируемых столбцов */
	private int[] nullParams;

	/** @label Параметр поведения null по умолчанию */
	private int defaultNullParam;

	/** @label Компаратор для сортировки */
	private Comparator sortComparator;

	/** @label Индексы объектов списка по их значению */
	private HashMap<Object,Integer> objectIndexes;

	//----------------------------------------------------------------
	//########################## Конструкторы ###########################
	//----------------------------------------------------------------
	public SortableArrayListModel(){
		initLocalVars();
	}

	public SortableArrayListModel(Collection c){
		super(c);
		initLocalVars();
	}

	public SortableArrayListModel(int initialCapacity){
		super(initialCapacity);
		initLocalVars();
	}


	//----------------------------------------------------------------
	//########################## Служебные методы ######################
	//----------------------------------------------------------------
	private void initLocalVars(){
		// Every constructor calls this, so a new model uses the default comparator and a default
		// null parameter of NULLS_LAST.
		setSortComparator(createDefaultSortComparator());
		setDefaultNullParam(NULLS_LAST);
	}

	//----------------------------------------------------------------
	//########################## сеттеры/геттеры ###########################
	//----------------------------------------------------------------
	public Comparator getSortComparator()
	{
		return sortComparator;
	}

	public void setSortComparator(Comparator sortComparator)
	{
		this.sortComparator = sortComparator;
	}

	/** @param column - наименование столбца
	* @return int -  индекс переданного столбца в
	*          массиве sortedField, если данного столбца
	*          в массиве нет, то
	*         возвращает -1 */
	private int indexByColumn(String column)
	{
		int res = -1;
		if (sortedFields == null || sortedFields.length == 0)
		{
			return res;
		}

		// The loop stops at the first match, so if a field name appears twice, the earlier
		// position wins.
		for (int i = 0;i < sortedFields.length && res == -1;i++ )
		{
			if ( sortedFields[i].equals(column) )
			{
				res = i;
			}
		}
		return res;
	}

	/** @label - метод проверки наличия сортировки
	           по данному полю */
	public int getSortDirection(String field)
	{
		// A field that is not being sorted reports direction 0.
		int index = indexByColumn(field);
		if (index != -1)
			return directions[index];
		return SORT_NO;
	}

	/** @label - Метод получения индекса сортираемого поля
	(если оно отсортировано) */
	public int getSortNumber(String field)
	{
		// Returns the field's position in the sort order (0 is the primary key), or -1 if the
		// field is not sorted.
		return indexByColumn(field);
	}

	public int[] getDirections()
	{
		return directions;
	}

	public String[] getSortedFields()
	{
		return sortedFields;
	}

	public int[] getNullParams()
	{
		return nullParams;
	}

	/** @label - метод получения параметра поведения для
	*         отображения null в зависимости от поля
	*         сортировки */
	public int getNullParam(String field)
	{
		int index = indexByColumn(field);
		// If nullParams is missing or shorter than sortedFields, the field falls back to the
		// default null parameter.
		if (index != -1 && (nullParams != null) && (index < nullParams.length))
			return nullParams[index];
		return this.getDefaultNullParam();
	}

	public int getDefaultNullParam()
	{
		return defaultNullParam;
	}

	public void setDefaultNullParam(int defaultNullParam)
	{
		this.defaultNullParam = defaultNullParam;
	}

	/**
	* Данный метод реализован для организации последовательного
	* сортирования списка. Серия сортировок настраивается с помощью
	* интерфейсных методов.
	* Таким образом, метод возвращает направление следующей сортировки
	*
	* @label - метод получения следующего направления сортировки
	*/
	public int nextDirection(int currDirection)
	{
		// Cycles 0 → 1 → -1 → 0. Reaching 0 removes the field from the sort, because sort(...)
		// drops zero directions.
		if (currDirection == SORT_NO)
			return SORT_ASCENDING;
		if (currDirection == SORT_ASCENDING)
			return SORT_DESCENDING;
		if (currDirection == SORT_DESCENDING)
			return SORT_NO;
		// неизвестное направление - начинаем с возрастания
		return SORT_ASCENDING;
	};

	/**
	*@label Метод сортировки
	*/
	public void apply() {
		// A null comparator leaves the order unchanged. Ties are broken by the positions now.
		objectIndexes = null;
		Comparator comparator = getComparator();
		if (comparator != null) {
			Object[] array = toArray();
			// Arrays.sort with a comparator is stable, so elements that compare equal keep their
			// relative order.
			Arrays.sort(array, comparator);
			set(array);
		}
	}

	/**
	*  Установка сортируемых столбцов и направлений с параметрами
	*  поведения null по умолчанию
	*/
	public void sort(String[] sortedFields, int[] directions){
		sort(sortedFields, directions, null);
	}

	/**
	*  Установка параметров поведения объектов с null
	*  при сортировке и сортирует
	*/
	public void sort(String[] sortedFields, int[] directions, int[] nullParams){
		// Null arrays are treated as empty, which clears the sort.
		if (sortedFields == null)
			sortedFields = new String[0];
		if (directions == null)
			directions = new int[0];
		// nullParams is exempt from the length check. It may be null or shorter than the other
		// arrays.
		if (directions.length != sortedFields.length)
		{
			throw new RuntimeException("Длины массивов сортируемых столбцов и направлений должны совпадать");
		}
		// Entries with direction 0 are dropped. Example: fields {a,b,c} with directions {1,0,-1}
		// become {a,c} with {1,-1}.
		int countNoSort = 0;
		int fieldCount = sortedFields.length;
		for (int i = 0;i < fieldCount;i++)
		{
			if (directions[i] == SORT_NO)
				countNoSort++;
		}
		// New arrays are always allocated, so the arrays passed in are never kept.
		this.sortedFields = new String[fieldCount - countNoSort];
		this.directions = new int[fieldCount - countNoSort];
		this.nullParams = new int[fieldCount - countNoSort];

		for (int i = 0,j = 0;i < fieldCount;i++)
		{
			if (directions[i] != SORT_NO)
			{
				this.sortedFields[j] = sortedFields[i];
				this.directions[j] = directions[i];
				// nullParams is read at the original index i, not at the compacted index j.
				if ( (nullParams != null) && (i < nullParams.length) )
				{
					this.nullParams[j] = nullParams[i];
				}
				else
				{
					this.nullParams[j] = this.getDefaultNullParam();
				}
				j++;
			}
		}
	}

	/** @label - перегруженная setter-setter для sorted field and directions
	* @label - метод сортировки, который умеет:
	* 1) устанавливать сортируемый столбец и его направление
	* 2) добавлять новые столбцы к сортировке, изменяя таким образом
	*    порядок сортировки
	* 3) изменять направление существующего сортируемого столбца
	* 4) сбрасывать какой-либо столбец с сортировки
	* 5) устанавливать единственный сортируемый столбец
	* и делает все в зависимости от параметра extend
	*
	* @param field - поле сортировки
	* @param extend - расширение сортировки
	* @param toggle - если extend == false, но toggle == true то
	*               параметр extend как бы игнорируется
	*               нужно добавить некоторую функциональность
	*               в сортировку Swing таблицы.
	*               Данный параметр "способствует" выполнению этого пункта
	*/
	public void sort(String field, boolean extend, boolean toggle){
		// Заранее инициализируем переменные
			// для гарантии не null значений переменных
		if (this.sortedFields == null)
			this.sortedFields = new String[0];
		if (directions == null)
			directions = new int[0];
		if (nullParams == null)
			nullParams = new int[0];

		// These start as aliases of the current arrays, so the in-place writes below change the
		// current state until sort(...) rebuilds it.
		String[] newSortedFields = this.sortedFields;
		int[] newDirections = this.directions;
		int[] newNullParams = this.nullParams; //и переменную заодно, чтоб несколько раз не писать
		if (extend) //случай, когда нужно сохранить существующую сортировку по нескольким полям
		{
			int i = indexByColumn(field);
			if (i != -1) // понятно, новый столбец не добавили, берем
			{                      // и меняем направление сортировки
				// If this cycles the direction to 0, the field drops out of the sort when
				// sort(...) is called below.
				newDirections[i] = nextDirection(getSortDirection(field));
			}
			else // а вот если ничего не нашли, то нужно добавить наш столбец к сортировке
			{

				newSortedFields = new String[this.sortedFields.length + 1];
				System.arraycopy(this.sortedFields, 0, newSortedFields, 0, this.sortedFields.length);
				newSortedFields[newSortedFields.length - 1] = field;

				newDirections = new int[this.directions.length + 1];
				System.arraycopy(this.directions, 0, newDirections, 0, this.directions.length);
				// The field was not found, so getSortDirection returns 0 and the new field starts
				// ascending (1).
				newDirections[newDirections.length - 1] = nextDirection(getSortDirection(field));

				newNullParams = new int[this.nullParams.length + 1];
				System.arraycopy(this.nullParams, 0, newNullParams, 0, this.nullParams.length);
				newNullParams[newNullParams.length - 1] = this.getDefaultNullParam();
			}
		} // Если не расширили, то тогда освобождаемя от старой сортировки
		else if (toggle) // вот здесь нам нужно знать
		{                 // последний или единственный столбец был отсортирован
			// Cycling applies only when this field is the single sorted field. Any other case
			// replaces the whole sort with this field, ascending.
			if (this.sortedFields.length == 1 &&                // проверка на единственный и по последнему
					BindingUtils.equals(this.sortedFields[0], field) )    // одинаковость столбца
			{
				// Writing in place is safe here because sort(...) keeps the three arrays the same
				// length, so index 0 exists.
				newSortedFields[0] = field;
				newDirections[0] = nextDirection(getSortDirection(field));
				newNullParams[0] = this.getDefaultNullParam();
			}
			else // в случае другого столбца, чем последний или несколько и неизвестно какие
			{      //    устанавливаем заданный столбец последним
				newSortedFields = new String[1];
				newDirections = new int[1];
				newNullParams = new int[1];
				newSortedFields[0] = field;
				newDirections[0] = nextDirection(SORT_NO);
				newNullParams[0] = this.getDefaultNullParam();

			}
		}
		else // а это когда сбрасываем предудущую сортировку
		{
			// An already-sorted field only has its direction cycled, and the other sorted fields
			// are kept.
			int i = indexByColumn(field);
			if (i != -1) // только выбрали существующий столбец - меняем направление
			{
				newDirections[i] = nextDirection(getSortDirection(field));
			}
			else // выбираемпока не сортированный столбец - устанавливаем новый и все
			{
				newSortedFields = new String[1];
				newDirections = new int[1];
				newNullParams = new int[1];
				newSortedFields[0] = field;
				newDirections[0] = nextDirection(getSortDirection(field));
				newNullParams[0] = this.getDefaultNullParam();
			}
		}
		this.sort(newSortedFields,newDirections,newNullParams);
	}


	//----------------------------------------------------------------
	//########################## компараторы ##########################
	//----------------------------------------------------------------

	/**
	 * @label Создание компаратора сортировки по умолчанию
	 * @return компаратор сортировки по умолчанию */
	protected Comparator createDefaultSortComparator() {
		return new DefaultSortComparator();
	}

	/** @label Метод создания мапы с позициями объектов в списке */
	private HashMap<Object,Integer> getObjectIndexes(){
		// The map is built from the current element order, anew at each apply. For equal elements,
		// the later put overwrites the earlier one, so the last position is kept.
		if (objectIndexes == null){
			objectIndexes = new HashMap<Object,Integer>();
			int pos = 0;
			for (Object e : this){
				objectIndexes.put(e,pos++);
			}
		}
		return objectIndexes;
	}

	/** @label Метод возврата класса с нужным компаратором */
	private Comparator getComparator() {
		// Only a SortComparator is given this model and the position map. Any other comparator is
		// used as it is.
		Comparator c = getSortComparator();
		if (c != null &&
				c instanceof SortComparator) {
			SortComparator dsc = (SortComparator) c;
			dsc.setSortable(this);
			dsc.setObjectIndexes(getObjectIndexes());
		}
		return c;
	}


}
