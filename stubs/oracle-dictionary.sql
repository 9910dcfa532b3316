-- Oracle stand-in, not part of the library: the Oracle data dictionary views that BeanCreator
-- reads, built over MariaDB's information_schema and mysql.proc. stubs/oracle-standin.sh loads
-- this file in sql_mode=ORACLE with the application's database as the current one. The "user_"
-- views list the caller's current database; the stand-in's own objects are left out.
create or replace view sys.user_col_comments as
select table_name, column_name, nullif(column_comment, '') comments
from information_schema.columns where table_schema = database() and table_name <> 'user_source';

create or replace view sys.all_tables as
select upper(table_schema) owner, table_name from information_schema.tables
where table_type = 'BASE TABLE'
and table_schema not in ('sys', 'mysql', 'information_schema', 'performance_schema');

create or replace view sys.all_views as
select upper(table_schema) owner, table_name view_name from information_schema.views
where table_schema not in ('sys', 'mysql', 'information_schema', 'performance_schema')
and table_name <> 'user_source';

-- MariaDB has no synonyms: a row here stands for CREATE SYNONYM, so anyone may add one.
create table if not exists sys.all_synonyms (owner varchar2(128), synonym_name varchar2(128));

create or replace view sys.user_objects as
select upper(name) object_name, cast(type as char(20)) object_type from mysql.proc
where db = database();

create or replace view sys.user_arguments as
select upper(specific_name) object_name, upper(parameter_name) argument_name,
case when data_type in ('decimal', 'double', 'float', 'int', 'bigint', 'smallint', 'mediumint', 'tinyint')
then 'NUMBER' when data_type = 'varchar' then 'VARCHAR2' else upper(data_type) end data_type,
case parameter_mode when 'INOUT' then 'IN/OUT' else parameter_mode end in_out
from information_schema.parameters
where specific_schema = database() and routine_type = 'PROCEDURE'
order by specific_name, ordinal_position;

grant select on sys.user_col_comments to public;
grant select on sys.all_tables to public;
grant select on sys.all_views to public;
grant select, insert, delete on sys.all_synonyms to public;
grant select on sys.user_objects to public;
grant select on sys.user_arguments to public;

-- Each procedure's source as written, one row a line; mysql.proc keeps the parameter list,
-- comments included, and the body as they were written.
create or replace view user_source as
with recursive src (name, type, line, text) as (
select upper(name), cast(type as char(20)), 1,
convert(concat(type, ' ', name, '(', param_list, ') ', "body") using utf8mb4)
from mysql.proc where db = database()
union all
select name, type, line + 1, text from src
where line <= length(text) - length(replace(text, char(10), ''))
)
select name, type, line, substring_index(substring_index(text, char(10), line), char(10), -1) text
from src;
